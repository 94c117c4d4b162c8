/*
 * Runs a headset loopback factory test. The prompt text and image follow the current wired-headset
 * state, both at start and from ACTION_HEADSET_PLUG broadcasts. Pressing the headset hook key
 * starts a shell command on a background AsyncTask. If a command path is configured, the hook runs
 * that single command. Otherwise the hook runs a configured "on" script and onPause runs an "off"
 * script, each after a delay set by setParamsByConfig. The hook press can also block the back key
 * for a configured time, and a Handler message lifts that block.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.fqc.FQCParamsByConfigHelper;
import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

/* Test mode: loopback test for headset */
public class HeadsetLoopbackTest extends BaseActivity {

	private BroadcastReceiver mBroadcastReceiver;
	private TextView mTextInfo;
	private ImageView mUserInfo;
	/**
	 * Fixed 20000 value reported by getTestElapsedTime.
	 */
	private final int COST_TIME = 20000;

	private String mCmdString = "/system/bin/mm-audio-mvs-test-ext";
	private boolean mTestStart = false;
	/**
	 * True selects the on/off script mode; onCreate clears it when an explicit command path is
	 * configured.
	 */
	private boolean mCmdOn = true;
	private int mLockedTime = 0;
	/**
	 * The back key works only while this is true; lockedBackKey clears it and mHandler sets it
	 * again.
	 */
	private boolean mLocked = true;
	/**
	 * Milliseconds the background task sleeps before running the matching on or off command;
	 * setParamsByConfig may replace these values.
	 */
	private int OnScriptDelay = 1000;
	private int OffScriptDelay = 1000;
	private String commandOn;
	private String commandOff;
	private final static int COMPONENTS_MODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headset);
		mMarkY = true;
		mTextInfo = (TextView) findViewById(R.id.test_info);
		mUserInfo = (ImageView) findViewById(R.id.userinfo);

		String cmdPath =  mConfig.getConfigDataString("fqcsetting_HeadsetLoopbackTest_CommandPath");
		// A non-empty path switches to single-command mode: the hook runs this path, and onPause
		// runs nothing.
		if ((null != cmdPath) && (0 != cmdPath.length())) {
			mCmdOn = false;
			mCmdString = cmdPath;
			FQCLog.Logv("HeadsetLoopbackTest mCmdString replace:" + mCmdString);
		}

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sets the initial prompt from the current state; the receiver below updates it on later
		// plug changes.
		boolean headsetPlugged = am.isWiredHeadsetOn();
		if (headsetPlugged) {
			FQCLog.Logv("1headsetPlugged IN");
			mTextInfo.setText(R.string.headset_info_hook);

		} else {
			FQCLog.Logv("1headsetPlugged OUT");
			mTextInfo.setText(R.string.headset_info_plugin);
			mUserInfo.setImageResource(R.drawable.headset_in);
		}

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				FQCLog.Logv("intent.getAction()=" + intent.getAction());
				FQCLog.Logv("Headset_state=" + intent.getIntExtra("state", 0));
				// Only a "state" extra of 1 counts as plugged; a missing extra defaults to 0 and
				// shows the plug-in prompt.
				boolean headsetPlugged = intent.getIntExtra("state", 0) == 1;

				if (headsetPlugged) {
					mTextInfo.setText(R.string.headset_info_hook);
					FQCLog.Logv("headsetPlugged IN");
					mUserInfo
							.setImageResource(R.drawable.headset_info_hook);

				} else {
					mTextInfo.setText(R.string.headset_info_plugin);
					FQCLog.Logv("headsetPlugged OUT");
					mUserInfo.setImageResource(R.drawable.headset_in);
				}
			}

		};
		registerReceiver(mBroadcastReceiver, filter);

	}

	public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		boolean success = true;
		// Reads the key code from the event rather than the keyCode parameter; every other key
		// goes to the base class.
		if (arg1.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			FQCLog.Logv("arg1.getKeyCode()" + arg1.getKeyCode());
			// ExtHeadSetStart sets mTestStart, so later hook presses do nothing until the activity
			// is recreated.
			if (mTestStart == false) {
				mUserInfo.setImageResource(R.drawable.headset_start_back);
				mTextInfo.setText(R.string.showexthead_info);
				lockedBackKey();
				if (mCmdOn) {
					// If the config lookup throws, the user sees a toast; ExtHeadSetStart catches
					// its own failures.
					try {
						commandOn = mConfig
								.getConfigDataString("fqcsetting_HeadsetLoopbackTest_ShellOnCommandPath");
						ExtHeadSetStart(commandOn);
					} catch (Exception e) {
						Toast toast = Toast.makeText(this,"No commandOn Script, Please contact bsp Team", Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					ExtHeadSetStart(mCmdString);
				}
			}
		} else {
			success = super.onKeyDown(keyCode, arg1);
		}
		return success;
	}

	@Override
	public void onBackPressed() {
		// While the lock is active, back presses are dropped.
		if (mLocked) {
			super.onBackPressed();
		}
	}

	@Override
    protected void onPause() {
		FQCLog.Logv("onPause");
		// In script mode the off command is queued on every pause, even if the test never started.
		if (mCmdOn) {
			try {
				commandOff = mConfig
						.getConfigDataString("fqcsetting_HeadsetLoopbackTest_ShellOffCommandPath");
				ExtHeadSetStart(commandOff);
			} catch (Exception e) {
				Toast toast = Toast.makeText(this,"No commandOff Script, Please contact bsp Team", Toast.LENGTH_LONG);
				toast.show();
			}
		}
		super.onPause();

	}

	/* Disables the back key for the configured locked time */
	private void lockedBackKey() {

		String lockedtime = mConfig
				.getConfigDataString("fqcsetting_HeadsetLoopbackTest_LockedTime");
		FQCLog.Logv("lockedtime =" + lockedtime);
		if (!TextUtils.isEmpty(lockedtime)) {
			try {
				FQCLog.Logv("parseInt");
				// For example, "5000" blocks back for five seconds; a non-numeric value is logged
				// and leaves the key unblocked.
				mLockedTime = Integer.parseInt(lockedtime);
				FQCLog.Logv("mLocked = false ");
				mLocked = false;
				// The message code is not checked by mHandler; any delivered message re-enables
				// back.
				mHandler.sendEmptyMessageDelayed(1, mLockedTime);
			} catch (Exception e) {
				FQCLog.Loge("parseInt" + e.getMessage());
			}
		}

	}

	/*
	 * Back key is disabled after the test started; re-enables it once the
	 * locked time has elapsed
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mLocked = true;
			super.handleMessage(msg);
		}
	};

	public void ExtHeadSetStart(String cmd)

	{
		mTestStart = true;
		mMarkY = false;
		try {
			new ExtHeadSetStartTask().execute(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class ExtHeadSetStartTask extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				FQCLog.Logv("ExtHeadSetStartTask cmd=" + arg0[0]);
				// Picks the delay by comparing the command text with commandOn and commandOff. In
				// single-command mode commandOn is never read, so no delay applies. If both
				// scripts are the same string, the on delay wins.
				if (arg0[0].equals(commandOn)) {
					FQCLog.Logv("OnScriptDelay_AsyncTask=" + OnScriptDelay);
					Thread.sleep(OnScriptDelay);
				} else if (arg0[0].equals(commandOff)) {
					FQCLog.Logv("OffScriptDelay_AsyncTask=" + OffScriptDelay);
					Thread.sleep(OffScriptDelay);
				}
				// Starts the process without waiting for it or reading its output; failures are
				// only logged, and the task returns true in every case.
				Runtime.getRuntime().exec(arg0[0]);
			} catch (Exception e) {
				FQCLog.Logv("ExtHeadSetStartTask FAIL=" + e.toString());
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Long result) {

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
    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
    
	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		// Stays false on every path; only the two delay fields change.
		boolean setParamsByConfigSuccess = false;
		String TestItemConfigPrefix = "HeadsetLoopbackTest";
		FQCParamsByConfigHelper mFQCParamsByConfigHelper = ParamsByConfigHelperFactory(
				this, TestItemConfigPrefix, mConfig);
		try {
			OnScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(
					OnScriptDelay, "OnScriptDelay", true);
			OffScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(
					OffScriptDelay, "OffScriptDelay", true);
			FQCLog.Logv("OnScriptDelay=" + OnScriptDelay);
			FQCLog.Logv("OffScriptDelay=" + OffScriptDelay);
		} catch (Exception e) {
			// Any failure in reading either parameter resets both delays to 1000 ms.
			OnScriptDelay = 1000;
			OffScriptDelay = 1000;
		}

		return setParamsByConfigSuccess;
	}
}
