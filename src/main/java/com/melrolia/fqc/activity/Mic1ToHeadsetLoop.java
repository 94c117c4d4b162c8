/*
 * Runs a headset loop test screen: when a wired headset is present it launches a configured shell
 * on-command, either about a second after plug-in or, in hook-key mode, when the configured hook
 * key is pressed, and it launches the configured off-command on every pause. Each command goes
 * through ExtHeadSetStart into an AsyncTask that sleeps OnScriptDelay or OffScriptDelay, depending
 * on which stored command string it matches, before calling Runtime.exec. A headset-plug receiver
 * keeps the prompt and picture in step with the jack, and lockedBackKey ignores Back for a
 * configured time after each start, with mHandler giving it back.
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

public class Mic1ToHeadsetLoop extends BaseActivity {
	private static final int COMPONENTS_MODE = 0x1;

	private static final int COST_TIME = 20000;

	private ImageView mUserInfo;
	private TextView mTextInfo;
	private boolean mTestStart = false;
	private boolean mTestHookKey = false;// Only used for headphone with hook key
	private String commandOn;
	private String commandOff;
	private int mLockedTime = 0;
	/**
	 * While false, onBackPressed drops Back; lockedBackKey clears it, and mHandler or an unplug
	 * sets it again.
	 */
	private boolean mLocked = true;
	private boolean mIsTestingLoop = false;
	private BroadcastReceiver mBroadcastReceiver;
	private int mHookKeyCode = -1;
	/**
	 * Milliseconds the background task sleeps before running the on-command; setParamsByConfig may
	 * replace it from config.
	 */
	private int OnScriptDelay = 1000;
	private int OffScriptDelay = 1000;

	/**
	 * Delivers the on-command queued by plug detection; what=1 is the only message posted here, so
	 * removeMessages(1) before each send keeps at most one queued.
	 */
	private Handler mScriptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ExtHeadSetStart((String) msg.obj);
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headset);
		mMarkY = true;
		mTextInfo = (TextView) findViewById(R.id.test_info);
		mUserInfo = (ImageView) findViewById(R.id.userinfo);
		mTestHookKey = mConfig
				.getConfigFunctionEnable("fqcsetting_Mic1ToHeadsetLoop_HookKey");
		FQCLog.Logv("mTestHookKey=" + mTestHookKey);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// This covers a headset already in the jack when the screen opens; later changes arrive
		// through the receiver registered below.
		boolean headsetPlugged = am.isWiredHeadsetOn();
		if (headsetPlugged) {
			FQCLog.Logv("1headsetPlugged IN");
			if (mTestHookKey == true) {
				try {
					mHookKeyCode = Integer
							.parseInt(mConfig
									.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_HookKey_KeyCode"));
					FQCLog.Logv("mHookKeyCode=" + mHookKeyCode);

				} catch (Exception e) {

				}
				mTextInfo.setText(R.string.headset_info_hook);
			} else {
				// Here ShellMode
				mTextInfo.setText(R.string.mic1heaset_info);
				mUserInfo.setImageResource(R.drawable.mictoheadset);
				try {
					commandOn = mConfig
							.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_ShellOnCommandPath");
					Message msg = Message.obtain(mScriptHandler, 1, commandOn);
					mScriptHandler.removeMessages(1);
					// Added to the OnScriptDelay sleep in the task, the on-command runs about 1000
					// + 1000 = 2000 ms after the screen opens with the default delays.
					mScriptHandler.sendMessageDelayed(msg, 1000);
					lockedBackKey();
				} catch (Exception e) {
					Toast toast = Toast.makeText(this,
							"No commandOn Script, Please contact bsp Team", Toast.LENGTH_LONG);
					toast.show();

				}
			}
		} else {

			mLocked = true;

			FQCLog.Logv("1headsetPlugged OUT");
			mTextInfo.setText(R.string.headset_info_plugin);
			mUserInfo.setImageResource(R.drawable.headset_in);
		}
		// The plug broadcast is sticky, so registering can deliver the current state at once and
		// repeat the plugged branch above; the removeMessages(1) calls keep that from queuing the
		// on-command twice.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A state of 1 means plugged; a missing extra defaults to 0 and counts as
				// unplugged.
				boolean headsetPlugged = (intent.getIntExtra("state", 0) == 1);

				if (headsetPlugged) {
					
					lockedBackKey();
					mTextInfo.setText(R.string.mic1heaset_info);
					FQCLog.Logv("headsetPlugged IN");
					mUserInfo.setImageResource(R.drawable.mictoheadset);
					if (mTestHookKey == true) {
						try {
							mHookKeyCode = Integer
									.parseInt(mConfig
											.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_HookKey_KeyCode"));

						} catch (Exception e) {

						}
						mTextInfo.setText(R.string.headset_info_hook);
					} else {
						// Here ShellMode
						try {
							commandOn = mConfig
									.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_ShellOnCommandPath");
							Message msg = Message.obtain(mScriptHandler, 1, commandOn);
							mScriptHandler.removeMessages(1);
							mScriptHandler.sendMessageDelayed(msg, 1000);
						} catch (Exception e) {
							Toast toast = Toast
									.makeText(
											Mic1ToHeadsetLoop.this,
											"No commandOn Script, Please contact bsp Team",
											Toast.LENGTH_LONG);
							toast.show();

						}
					}

				} else {
					// Unplugging gives Back back at once; a lock timer still pending only sets the
					// same value again.
					mLocked = true;
					
					mTextInfo.setText(R.string.headset_info_plugin);
					FQCLog.Logv("headsetPlugged OUT");
					mUserInfo.setImageResource(R.drawable.headset_in);
				}
			}
		};

		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// mHookKeyCode stays -1 when hook mode is off or its key code fails to parse, so no key
		// matches. mIsTestingLoop ignores repeat presses until onPause clears it.
		if ((event.getKeyCode() == mHookKeyCode) && (mIsTestingLoop != true)) {
			mIsTestingLoop = true;
			mUserInfo.setImageResource(R.drawable.headset_start_back);
			mTextInfo.setText(R.string.showexthead_info);
			
			lockedBackKey();
			
			try {
				commandOn = mConfig
						.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_ShellOnCommandPath");
				ExtHeadSetStart(commandOn);
			} catch (Exception e) {
				Toast toast = Toast.makeText(this,
						"No commandOn Script, Please contact bsp Team", Toast.LENGTH_LONG);
				toast.show();

			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Runs on each pause whether or not the on-command ever ran, and clears mIsTestingLoop so a
	 * hook press after resume can start the loop again.
	 */
	protected void onPause() {
		mIsTestingLoop = false;
		try {
			commandOff = mConfig
					.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_ShellOffCommandPath");
			ExtHeadSetStart(commandOff);
		} catch (Exception e) {
			Toast toast = Toast.makeText(this,
					"No commandOn Script, Please contact bsp Team", Toast.LENGTH_LONG);
			toast.show();

		}
		super.onPause();
	}

	/**
	 * Called from the delayed handler, the hook key and onPause; the command string alone decides
	 * which delay the task sleeps before running it.
	 */
	public void ExtHeadSetStart(String cmd) {
		mTestStart = true;
		mMarkY = false;
		try {
			new ExtHeadSetStartTask().execute(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back works only while mLocked is true; otherwise the press is dropped with no feedback.
		if (mLocked == true) {
			super.onBackPressed();
		}
	}

	private void lockedBackKey() {
		String lockedtime = mConfig
				.getConfigDataString("fqcsetting_Mic1ToHeadsetLoop_LockedTime");
		FQCLog.Logv("lockedtime =" + lockedtime);
		// An empty or non-numeric value leaves mLocked and the timer untouched. Example: a value
		// of 3000 ignores Back for three seconds, after which mHandler sets mLocked true.
		if (!TextUtils.isEmpty(lockedtime)) {
			try {
				FQCLog.Logv("parseInt");
				mLockedTime = Integer.parseInt(lockedtime);
				FQCLog.Logv("mLocked = false ");
				mLocked = false;
				mHandler.sendEmptyMessageDelayed(1, mLockedTime);
			} catch (Exception e) {
				FQCLog.Loge("parseInt" + e.getMessage());

			}
		}
	}

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}

	/**
	 * Receives only the lock-timer message posted by lockedBackKey and lets Back through again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLocked = true;
			super.handleMessage(msg);
		}
	};

	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		// an on-command still queued would run after the off-command
		mScriptHandler.removeMessages(1);
		super.onDestroy();
	}

	/**
	 * Reads both delays from config, using the current values as defaults; any failure resets both
	 * to 1000 ms. The returned flag is false on every path.
	 */
	protected boolean setParamsByConfig(boolean Activate) {
		boolean setParamsByConfigSuccess = false;
		String TestItemConfigPrefix = "Mic1ToHeadsetLoop";

		FQCParamsByConfigHelper mFQCParamsByConfigHelper = super
				.ParamsByConfigHelperFactory(this, TestItemConfigPrefix,
						mConfig);
		try {
			// getParamValue(DefValue, ParamId, hasDefValue) returns DefValue
			// when ParamId is not found and hasDefValue is true.
			OnScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(OnScriptDelay,
					"OnScriptDelay", true);
			OffScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(OffScriptDelay,
					"OffScriptDelay", true);
			FQCLog.Logv("OnScriptDelay=" + OnScriptDelay);
			FQCLog.Logv("OffScriptDelay=" + OffScriptDelay);
		} catch (Exception e) {
			OnScriptDelay = 1000;
			OffScriptDelay = 1000;
		}

		return setParamsByConfigSuccess;
	}

	private class ExtHeadSetStartTask extends AsyncTask<String, Integer, Boolean> {

		// Waits the configured delay, then runs the shell command in the background
		protected Boolean doInBackground(String... cmd) {
			try {
				FQCLog.Logv("ExtHeadSetStartTask cmd=" + cmd[0]);
				
				//cmd[0]: the shell command.
				if (cmd[0].equals(commandOn)) {
					FQCLog.Logv("OnScriptDelay_AsyncTask=" + OnScriptDelay);
					Thread.sleep(OnScriptDelay);
				} else if (cmd[0].equals(commandOff)) {
					FQCLog.Logv("OffScriptDelay_AsyncTask=" + OffScriptDelay);
					Thread.sleep(OffScriptDelay);
				}
				
				// Runtime.exec splits the string on whitespace and does not wait for the process
				// to finish; a null command throws in the equals check above and is only logged.
				Runtime.getRuntime().exec(cmd[0]);
			} catch (Exception e1) {
				FQCLog.Logv("ExtHeadSetStartTask FAIL=" + e1.toString());
				e1.printStackTrace();
			}
			return true;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Long result) {
		}
	}
}
