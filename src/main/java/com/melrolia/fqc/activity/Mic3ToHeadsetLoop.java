/*
 * Runs a microphone-to-headset loop test by launching configured shell commands while a wired
 * headset is present, and an off-command whenever the activity pauses. A headset found in
 * onCreate, or a plug-in broadcast, posts the on-command to mScriptHandler with a 1000 ms delay.
 * The handler passes it to ExtHeadSetStart, whose background task waits OnScriptDelay
 * (OffScriptDelay for the off-command) and then executes it. Each time an on-command is posted,
 * lockedBackKey may disable the back key for a configured time; mHandler re-enables it, and
 * unplugging re-enables it at once.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.fqc.FQCParamsByConfigHelper;
import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class Mic3ToHeadsetLoop extends BaseActivity {

	private static final int COMPONENTS_MODE = 1;
	private static final int COST_TIME = 20000;

	private boolean mTestStart = false;
	private BroadcastReceiver mBroadcastReceiver;
	private TextView mTextInfo;
	private ImageView mUserInfo;
	private String commandOn;
	private String commandOff;
	private int mLockedTime = 0;
	/**
	 * True means back presses are honoured; it starts true, so back works until lockedBackKey
	 * parses a lock time.
	 */
	private boolean mLocked = true;

	/**
	 * Millisecond delays slept in the background task before exec, replaced by setParamsByConfig.
	 * With defaults, an on-command runs about 2000 ms after the plug is seen: 1000 ms handler
	 * delay plus 1000 ms OnScriptDelay.
	 */
	private int OnScriptDelay = 1000;
	private int OffScriptDelay = 1000;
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
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Covers a headset already plugged in when the test opens, before the plug receiver is
		// registered below.
		if (am.isWiredHeadsetOn()) {
			FQCLog.Logv("1headsetPlugged IN");
			mTextInfo.setText(R.string.mic3heaset_info);
			mUserInfo.setImageResource(R.drawable.mictoheadset2);
			try {
				commandOn = mConfig
						.getConfigDataString("fqcsetting_Mic3ToHeadsetLoop_ShellOnCommandPath");

				Message msg = Message.obtain(mScriptHandler, 1, commandOn);
				// Dropping any pending what=1 message first means repeated plug events inside the
				// 1000 ms window leave a single on-command queued, carrying the latest command
				// string.
				mScriptHandler.removeMessages(1);
				mScriptHandler.sendMessageDelayed(msg, 1000);
				lockedBackKey();
			} catch (Exception e) {
			}
		} else {
			mLocked = true;
			FQCLog.Logv("1headsetPlugged OUT");
			mTextInfo.setText(R.string.headset_info_plugin);
			mUserInfo.setImageResource(R.drawable.headset_in);
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean headsetPlugged;
				// A state extra of 1 means plugged; any other value, or a missing extra (read as
				// 0), is handled as unplugged.
				headsetPlugged = intent.getIntExtra("state", 0) == 1;

				if (headsetPlugged) {
					mTextInfo.setText(R.string.mic3heaset_info);
					FQCLog.Logv("headsetPlugged IN");
					mUserInfo.setImageResource(R.drawable.mictoheadset2);
					try {
						commandOn = mConfig
								.getConfigDataString("fqcsetting_Mic3ToHeadsetLoop_ShellOnCommandPath");
						Message msg = Message.obtain(mScriptHandler, 1, commandOn);
						mScriptHandler.removeMessages(1);
						mScriptHandler.sendMessageDelayed(msg, 1000);
						lockedBackKey();
					} catch (Exception e) {
						Toast toast = Toast
								.makeText(
										Mic3ToHeadsetLoop.this,
										"No commandOn Script, Please contact bsp Team",
										Toast.LENGTH_LONG);
						toast.show();
					}

				} else {
					// Unplugging restores the back key immediately, without waiting for mHandler's
					// timed message.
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
	protected void onPause() {
		try {
			// The off-command is sent on every pause, including leaving via back; if the config
			// lookup throws, a toast is shown and the pause still completes.
			commandOff = mConfig
					.getConfigDataString("fqcsetting_Mic3ToHeadsetLoop_ShellOffCommandPath");
			ExtHeadSetStart(commandOff);
		} catch (Exception e) {
			Toast toast = Toast
					.makeText(
							Mic3ToHeadsetLoop.this,
							"No commandOff Script, Please contact bsp Team", Toast.LENGTH_LONG);
			toast.show();
		}
		super.onPause();
	}

	/**
	 * Marks the test started, clears the inherited mMarkY flag and starts a new task on each call,
	 * since an AsyncTask instance can be executed only once.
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

	private class ExtHeadSetStartTask extends
			AsyncTask<String, Integer, Boolean> {
		protected void onPostExecute(Long result) {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected Boolean doInBackground(String... cmds) {
			try {
				FQCLog.Logv("ExtHeadSetStartTask cmd=" + cmds[0]);
				if (cmds[0].equals(commandOn)) {
					FQCLog.Logv("OnScriptDelay_AsyncTask=" + OnScriptDelay);
					Thread.sleep(OnScriptDelay);
				} else if (cmds[0].equals(commandOff)) {
					FQCLog.Logv("OffScriptDelay_AsyncTask=" + OffScriptDelay);
					Thread.sleep(OffScriptDelay);
				}
				// Runtime.exec splits the string on whitespace and returns without waiting for the
				// process to finish.
				Runtime.getRuntime().exec(cmds[0]);
			} catch (Exception e) {
				FQCLog.Logv("ExtHeadSetStartTask FAIL=" + e.toString());
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * Reads the lock duration in ms from config; empty or non-numeric text leaves mLocked as it
	 * was and schedules nothing. Example: "5000" sets mLocked false and posts to mHandler 5000 ms
	 * later, and back presses are ignored in between.
	 */
	private void lockedBackKey() {
		String lockedtime = mConfig
				.getConfigDataString("fqcsetting_Mic3ToHeadsetLoop_LockedTime");
		FQCLog.Logv("lockedtime =" + lockedtime);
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

	/**
	 * This is separate from mScriptHandler: any message here ends the back-key lock.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLocked = true;
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		// Back is swallowed only while mLocked is false.
		if (mLocked)
			super.onBackPressed();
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
		unregisterReceiver(mBroadcastReceiver);
		// an on-command still queued would run after the off-command
		mScriptHandler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		boolean setParamsByConfigSuccess = false;
		String TestItemConfigPrefix = "Mic3ToHeadsetLoop";
		FQCParamsByConfigHelper mFQCParamsByConfigHelper = super
				.ParamsByConfigHelperFactory(this,
						TestItemConfigPrefix, mConfig);
		try {
			OnScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(
					OnScriptDelay, "OnScriptDelay", true);
			OffScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(
					OffScriptDelay, "OffScriptDelay", true);
			FQCLog.Logv("OnScriptDelay=" + OnScriptDelay);
			FQCLog.Logv("OffScriptDelay=" + OffScriptDelay);
		} catch (Exception e) {
			OnScriptDelay = 1000;
			OffScriptDelay = 1000;
		}

		return setParamsByConfigSuccess;
	}
}
