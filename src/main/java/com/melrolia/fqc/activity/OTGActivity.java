/*
 * Tests an OTG storage port by watching a block device node (default /dev/block/sda, overridable
 * in config) change state twice, starting from whatever state it is in at launch. onCreate splits
 * the node path into parent directory and name, records the starting state, then starts two
 * sources of INSERT and REMOVE messages: a FileObserver on the parent directory that reacts to
 * creation or deletion of that name, and a Timer polling isDiskExist every second. Both only post
 * to mHandler, so the mInsert and mRemove counters change on the handler's thread alone. onDestroy
 * stops both sources.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class OTGActivity extends BaseActivity {
	private static final int COMPONENTS_MODE = 1;
	private static final int COST_TIME = 30000;

	private static final int INSERT = 0;
	private static final int REMOVE = 1;

	public MyFileObserver mMonitorFileObserver;
	private TextView tv;
	private String mOTGFilepath = "/dev/block/sda";
	private String mSda = "sda";
	private Timer mTimer = null;
	private boolean mConnected = false;
	private boolean mChangeaction = false;
	private int mInsert = 0;
	private int mRemove = 0;

	/**
	 * A two-step state machine. Starting present (mInsert=1): the first REMOVE raises mInsert to 2
	 * and prompts insertion, and the next INSERT passes. Starting absent (mRemove=1): the first
	 * INSERT raises mRemove to 2 and prompts removal, and the next REMOVE passes. Repeats of the
	 * same message change nothing, so the timer can resend the current state every second.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INSERT:
				if (1 == mRemove) {
					mRemove++;
					tv.setText(getString(R.string.ogt_info_removed));
					FQCLog.Logv("OTGActivity mHandler case INSERT, To show:ogt_info_removed");
				}
				if (mInsert == 2) {
					showFinishedDialog(AUTO_TEST_PASS, true);
				}
				break;
			case REMOVE:
				if (1 == mInsert) {
					mInsert++;
					tv.setText(getString(R.string.ogt_info_inserted));
					FQCLog.Logv("OTGActivity mHandler case REMOVE, To show:ogt_info_inserted");
				}
				if (2 == mRemove) {
					showFinishedDialog(AUTO_TEST_PASS, true);
				}

				break;
			default:
				break;
			}
		}
	};

	class MyFileObserver extends FileObserver {

		@Override
		public void onEvent(int event, String path) {
			_Dump("123", event, path);
		}

		public MyFileObserver(String path) {
			super(path);
		}

		public MyFileObserver(String path, int mask) {
			super(path, mask);
		}

		/**
		 * Only CREATE and DELETE of the watched node name drive the test; every other event bit is
		 * only logged under tag "123".
		 */
		private void _Dump(String tag, int event, String path) {
			if ((event & FileObserver.OPEN) != 0) {
				Log.e(tag, "FileObserver.OPEN");
			}
			if ((event & FileObserver.CLOSE_NOWRITE) != 0) {
				Log.e(tag, "FileObserver.CLOSE_NOWRITE");
			}
			if ((event & FileObserver.CLOSE_WRITE) != 0) {
				Log.e(tag, "FileObserver.CLOSE_WRITE");
			}
			if ((event & FileObserver.CREATE) != 0) {
				if (path.equals(mSda)) {
					mHandler.sendEmptyMessage(INSERT);
				}
				Log.e(tag, "FileObserver.CREATE: " + path);
			}
			if ((event & FileObserver.DELETE) != 0) {
				if (path.equals(mSda)) {
					mHandler.sendEmptyMessage(REMOVE);
				}
				Log.e(tag, "FileObserver.DELETE: " + path);
			}
			if ((event & FileObserver.DELETE_SELF) != 0) {
				Log.e(tag, "FileObserver.DELETE_SELF");
			}
			if ((event & FileObserver.ACCESS) != 0) {
				Log.e(tag, "FileObserver.ACCESS");
			}
			if ((event & FileObserver.MODIFY) != 0) {
				Log.e(tag, "FileObserver.MODIFY");
			}
			if ((event & FileObserver.MOVED_FROM) != 0) {
				Log.e(tag, "FileObserver.MOVED_FROM");
			}
			if ((event & FileObserver.MOVED_TO) != 0) {
				Log.e(tag, "FileObserver.MOVED_TO");
			}
			if ((event & FileObserver.MOVE_SELF) != 0) {
				Log.e(tag, "FileObserver.MOVE_SELF");
			}
			if ((event & FileObserver.ATTRIB) != 0) {
				Log.e(tag, "FileObserver.ATTRIB");
			}
		}
	}

	private boolean isDiskExist() {
		File file = new File(mOTGFilepath);
		FQCLog.Logv("OTGActivity  file.getUsableSpace()="
				+ file.getUsableSpace());
		// A missing path reports 0 usable space, so the node counts as inserted only when it
		// exists and reports space above 0.
		return file.getUsableSpace() > 0 && file.exists();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv = new TextView(this);
		tv.setTextAppearance(this, R.style.FQCText);
		setContentView(tv);
		String configPath = mConfig
				.getConfigDataString("fqcsetting_OTGActivity_Path");
		if (configPath == null || configPath.length() == 0)// no configuration
		{
			// use default value;
		} else {
			mOTGFilepath = configPath;
			FQCLog.Logv("OTGActivity mOTGFilepath replace:" + mOTGFilepath);
		}

		String fileParent = "/dev/block";
		try {
			// get external sda path and name.
			int index = mOTGFilepath.trim().lastIndexOf("/");
			fileParent = mOTGFilepath.substring(0, index);
			mSda = mOTGFilepath.substring(index + 1, mOTGFilepath.length());
			FQCLog.Logv("OTGActivity fileParent=" + fileParent + ";mSda="
					+ mSda);
		} catch (Exception e) {
			fileParent = "/dev/block";
			mSda = "sda";
			FQCLog.Logv("mOTGFilepath Index Exception:" + e.getMessage());
		}
		// To confirm the default disk status!!!
		if (isDiskExist()) {
			mInsert = 1;
			tv.setText(R.string.ogt_info_removed);
			FQCLog.Logv("OTGActivity isDiskExist(), To show:ogt_info_removed");
		} else {
			mRemove = 1;
			tv.setText(R.string.ogt_info_inserted);
			FQCLog.Logv("OTGActivity !isDiskExist(), To ogt_info_inserted");
		}
		// watch the parent directory for the disk node appearing or vanishing
		mMonitorFileObserver = new MyFileObserver(fileParent, FileObserver.ALL_EVENTS);
		mMonitorFileObserver.startWatching();

		// Polling backs up the observer, posting the current state from the timer thread every
		// 1000 ms after a first delay of 1000 ms.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isDiskExist()) {
					mHandler.sendEmptyMessage(INSERT);
				} else {
					mHandler.sendEmptyMessage(REMOVE);
				}
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and stopping the observer ensures no new messages are posted after
		// destruction.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mMonitorFileObserver.stopWatching();
		super.onDestroy();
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

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		// This test reads no configurable parameters and reports false.
		return false;
	}

}
