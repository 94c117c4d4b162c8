/*
 * Runs a one-shot cap check when the activity is created: it shows a title, then reads the switch
 * state from sysfs and reports pass or fail through the base activity's finished dialog. init is
 * the only place that decides the result. The lifecycle overrides just call the superclass, and
 * the timing and mode getters return fixed constants.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.CapManager;
import com.melrolia.fqc.utility.FQCLog;

import java.io.FileNotFoundException;
import java.io.FileReader;

public class DetectCap extends BaseActivity {
	private static final int MAX_Event_SUPPORTS = 1;
	private static final int COST_TIME = 10000;
	private static final int COMPONENTS_MODE = 0;
	/**
	 * Each row holds a uevent path, the sysfs state file and the sysfs name file; init reads
	 * columns 1 and 2 of the first MAX_Event_SUPPORTS rows.
	 */
	private static final String[][] uEventInfo = {
		// DEVPATH, STATE , NAME
		{ "DEVPATH=/devices/virtual/switch/fihcap",
			"/sys/class/switch/fihcap/state",
			"/sys/class/switch/fihcap/name",
		},
	};
    private TextView mTestText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTestText = new TextView(this);
		mTestText.setTextAppearance(this, R.style.FQCText);
		mTestText.setText(R.string.detected_cap_title);
        setContentView(mTestText);
        
		FQCLog.Logv("DetectCapPASS");
		
		// Called after the text view is set as content, because a failing check replaces its text.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean setParamsByConfig(boolean mActivate) {
		return false;
	}

	private String mEventName;
	private int mEventState;

	private final synchronized void init() {
		FQCLog.Logv("init");
		char[] buffer = new char[1024];
		int newState = 1;
		FileReader file;
		FileReader file1;

		for (int i = 0; i < MAX_Event_SUPPORTS; i++) {
			try {
				file = new FileReader(uEventInfo[i][1]);
				// One read of up to 1024 chars is taken as the whole value. On an empty file read
				// returns -1, building the String throws, and the generic catch only logs it, so
				// no dialog is shown.
				int len = file.read(buffer, 0, 1024);
				file.close();
				newState = Integer.valueOf((new String(buffer, 0, len)).trim());
				file1 = new FileReader(uEventInfo[i][2]);
				len = file1.read(buffer, 0, 1024);
				file1.close();
				new String(buffer, 0, len).trim();
				FQCLog.Logv("newState="+newState);
				// a state of 0 means the cap is detected
				if (newState == CapManager.CAP_STATUS_CLOSE) {
					showFinishedDialog(AUTO_TEST_PASS, true);
				} else {
					mTestText.setText(R.string.detected_cap_fail);
					showFinishedDialog(AUTO_TEST_FAIL);
				}
			} catch (FileNotFoundException e) {
				FQCLog.Logv("This kernel does not have CapObserver support");
			} catch (Exception e) {
				FQCLog.Logv(e.getMessage());
			}
		}
	}

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}

	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}

}
