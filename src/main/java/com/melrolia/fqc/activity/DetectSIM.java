/*
 * Checks which SIM slots report as present and passes or fails the test as soon as the activity is
 * created. onCreate reads two config flags that say which slots are required, then calls init.
 * init reads the sysfs state, stores it in mEventState and hands it to checkPassed, which tests it
 * against the SIM_1 and SIM_2 masks. The outcome is shown through the base activity's finished
 * dialog.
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

public class DetectSIM extends BaseActivity {
	private static final int MAX_Event_SUPPORTS = 1;
	private static final int COST_TIME = 10000;
	private static final int COMPONENTS_MODE = 0;
	private int mEventState = 0;
	private int mPrevEventState;
	private boolean mhaveTestSim1 = false;
	private boolean mhaveTestSim2 = false;
	private static final String[][] uEventInfo = {
		// DEVPATH, STATE , NAME
		{ "DEVPATH=/devices/virtual/switch/fihsim",
			"/sys/class/switch/fihsim/state",
			"/sys/class/switch/fihsim/name",
		},
	};
	private TextView mTestText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FQCLog.Logv("DetectSIM!!");
		mTestText = new TextView(this);
		mTestText.setTextAppearance(this, R.style.FQCText);
		setContentView(mTestText);
		mTestText.setText(R.string.detected_sim_title);
		
		// read which of the two SIM cards must be detected
		try {
			mhaveTestSim1 = mConfig
					.getConfigFunctionEnable("fqcsetting_DetectSIM_Sim1Condition");
		} catch (Exception e) {
			// A missing or unreadable flag counts as not required. With both flags false,
			// checkPassed returns false and the test fails.
			mhaveTestSim1 = false;
		}
		try {
			mhaveTestSim2 = mConfig
					.getConfigFunctionEnable("fqcsetting_DetectSIM_Sim2Condition");
		} catch (Exception e) {
			mhaveTestSim2 = false;
		}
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

	private final synchronized void init() {
		FQCLog.Logv("init");
		char[] buffer = new char[1024];
		mPrevEventState = mEventState;
		FileReader file;
		FileReader file1;

		for (int i = 0; i < MAX_Event_SUPPORTS; i++) {
			try {
				file = new FileReader(uEventInfo[i][1]);
				// The state is taken from one read of up to 1024 chars. An empty or non-numeric
				// file throws, the exception is only logged, and no dialog appears.
				int len = file.read(buffer, 0, 1024);
				file.close();
				int newState = Integer.valueOf((new String(buffer, 0, len))
						.trim());

				file1 = new FileReader(uEventInfo[i][2]);
				len = file1.read(buffer, 0, 1024);
				file1.close();

				String newName = new String(buffer, 0, len).trim();

				mEventState = newState;

				FQCLog.Logv("newName=" + newName);
				FQCLog.Logv("mEventState=" + mEventState);

				if (checkPassed(mEventState)) {

					showFinishedDialog(AUTO_TEST_PASS, true);
				} else {
					mTestText.setText(R.string.detected_sim_fail);
					showFinishedDialog(AUTO_TEST_FAIL);
				}
			} catch (FileNotFoundException e) {

				FQCLog.Logv("FileNotFoundException");
			} catch (Exception e) {

				FQCLog.Logv("Exception");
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

	// bit 0 of the state marks SIM1 as present, bit 1 marks SIM2
	private boolean checkPassed(int mEventState) {
		FQCLog.Logv("mEventState=" + mEventState + "mhaveTestSim1="
				+ mhaveTestSim1 + "mhaveTestSim2=" + mhaveTestSim2);

		// The flags choose which masks must be set: both flags need both bits, and one flag needs
		// only its own bit. Bits for a slot that is not required are ignored. Example: with both
		// flags on, a state holding only SIM_1's bit skips the inner return and falls through to
		// false.
		if (mhaveTestSim1 && mhaveTestSim2) {
			if (((mEventState & CapManager.SIM_1) > 0) && ((mEventState & CapManager.SIM_2) > 0)) {
				return true;
			}
		} else if (mhaveTestSim1 && (!mhaveTestSim2)) {
			if (((mEventState & CapManager.SIM_1) > 0)) {
				return true;
			}

		} else if (!mhaveTestSim1 && mhaveTestSim2) {
			if (((mEventState & CapManager.SIM_2) > 0)) {
				return true;
			}
		}
		// Also reached when neither flag is set, so that configuration cannot pass.
		return false;
	}

}
