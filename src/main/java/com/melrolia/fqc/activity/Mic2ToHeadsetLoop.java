/*
 * Runs a headset loop test: when a wired headset is present, either at start or on a later plug
 * broadcast, it shows the test hint, queues the configured on-command, and may block the back key
 * for a configured time. The queued message goes through mScriptHandler to ExtHeadSetStart, whose
 * AsyncTask sleeps the on or off delay and then execs the command string. onPause runs the
 * configured off-command the same way, and onDestroy drops the receiver and any still-pending
 * on-command. setParamsByConfig supplies both delays.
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

public class Mic2ToHeadsetLoop extends BaseActivity {

	private TextView mTextInfo;
	private ImageView mUserInfo;
	private boolean mTestStart = false;
	private String commandOn;
	private String commandOff;
	private BroadcastReceiver mBroadcastReceiver;
	private static final int COST_TIME = 20000 ;
	private static final int COMPONENTS_MODE = 1;
	private int mLockedTime = 0;
	/**
	 * True lets the back key through; lockedBackKey sets it false, and mHandler or an unplug sets
	 * it true again.
	 */
	private boolean mLocked = true;
	/**
	 * Milliseconds the background task sleeps before exec'ing the on-command, on top of the 1000
	 * ms message delay; with both at default, the command runs about 2000 ms after plug-in.
	 */
	private int OnScriptDelay = 1000;
	private int OffScriptDelay = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.headset);   
		mMarkY = true;

		mTextInfo = (TextView) findViewById(R.id.test_info);
		mUserInfo = (ImageView) findViewById(R.id.userinfo);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Covers a headset already plugged when the screen opens, since the plug broadcast only
		// reports later changes. Config errors here are swallowed without a toast, unlike in the
		// receiver.
		if(am.isWiredHeadsetOn())
		{
			FQCLog.Logv("1headsetPlugged IN");
			mTextInfo.setText(R.string.mic2heaset_info);
			mUserInfo.setImageResource(R.drawable.mictoheadset2);
			try
			{
				commandOn = mConfig.getConfigDataString("fqcsetting_Mic2ToHeadsetLoop_ShellOnCommandPath");
				Message msg = Message.obtain(mScriptHandler, 1, commandOn);
				// Clearing pending what=1 messages keeps only one queued on-command.
				mScriptHandler.removeMessages(1);
				mScriptHandler.sendMessageDelayed(msg, 1000);
				lockedBackKey();
			}catch(Exception e)
			{
			}	
		}
		else
		{
			mLocked = true;
			FQCLog.Logv("1headsetPlugged OUT");
			mTextInfo.setText(R.string.headset_info_plugin);
			mUserInfo.setImageResource(R.drawable.headset_in);
		}
		// register receiver to detect headset insert/remove
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast's "state" extra is 1 for plugged; a missing extra defaults to 0
				// and counts as unplugged.
				boolean headsetPlugged = (intent.getIntExtra("state", 0) == 1);
				if(headsetPlugged)
				{
					mTextInfo.setText(R.string.mic2heaset_info);
					FQCLog.Logv("headsetPlugged IN");
					mUserInfo.setImageResource(R.drawable.mictoheadset2);
					try
					{
						commandOn = mConfig.getConfigDataString("fqcsetting_Mic2ToHeadsetLoop_ShellOnCommandPath");				
						Message msg = Message.obtain(mScriptHandler, 1, commandOn);
						// Quick replugs cancel the earlier pending on-command, so it runs once,
						// 1000 ms after the last plug.
						mScriptHandler.removeMessages(1);						
						mScriptHandler.sendMessageDelayed(msg, 1000);
						lockedBackKey();
					}catch(Exception e)
					{
						Toast t = Toast.makeText(Mic2ToHeadsetLoop.this, "No commandOn Script, Please contact bsp Team",Toast.LENGTH_LONG);
						t.show();
					}	
				}
				else
				{
					// Unplugging ends any back-key block at once, without waiting for mHandler.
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

		try
		{
			// The off path is re-read on every pause; if the lookup throws, a toast is shown and
			// no command runs.
			commandOff =  mConfig.getConfigDataString("fqcsetting_Mic2ToHeadsetLoop_ShellOffCommandPath");
			ExtHeadSetStart(commandOff);
		}catch(Exception e)
		{
			Toast t = Toast.makeText(Mic2ToHeadsetLoop.this, "No commandOff Script, Please contact bsp Team",Toast.LENGTH_LONG);
			t.show();
		}	
		super.onPause();
	} 

	public void ExtHeadSetStart(String cmds)
	{
		mTestStart = true;
		mMarkY = false;		
		try{
			// The sleep and exec run off the main thread.
			new ExtHeadSetStartTask().execute(cmds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ExtHeadSetStartTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... cmds) {

			try{
				FQCLog.Logv("ExtHeadSetStartTask cmd="+cmds[0]);
				// The delay is chosen by comparing the string with the cached on and off commands;
				// any other string runs with no delay, and a null command throws, which the catch
				// below logs.
				if(cmds[0].equals(commandOn)){
					FQCLog.Logv("OnScriptDelay_AsyncTask="+OnScriptDelay);	
					Thread.sleep(OnScriptDelay);
				}else if(cmds[0].equals(commandOff)){
					FQCLog.Logv("OffScriptDelay_AsyncTask="+OffScriptDelay);	
					Thread.sleep(OffScriptDelay);
				}
				// The started process is not waited on, and doInBackground returns true even after
				// a failure.
				Runtime.getRuntime().exec(cmds[0]);
			}catch(Exception e)
			{
				FQCLog.Logv("ExtHeadSetStartTask FAIL="+e.toString());
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}

		protected void onPostExecute(Long result)
		{

		}
	}
	/**
	 * Runs on the main thread; msg.obj holds the command string sent with what=1.
	 */
	private Handler mScriptHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			ExtHeadSetStart((String) msg.obj);
			super.handleMessage(msg);
		}   
	};

	// Blocks the back key for the configured time, if one is set
	private void lockedBackKey()
	{
		String lockedtime = mConfig.getConfigDataString("fqcsetting_Mic2ToHeadsetLoop_LockedTime");
		FQCLog.Logv("lockedtime ="+lockedtime);	
		if(!TextUtils.isEmpty(lockedtime)) {
			try{
				FQCLog.Logv("parseInt");	
				mLockedTime = Integer.parseInt(lockedtime);
				FQCLog.Logv("mLocked = false ");	
				mLocked = false;
				// This goes to mHandler, not mScriptHandler. Its handler only sets mLocked back to true,
				// so the back key is blocked for mLockedTime ms, e.g. "5000" gives 5 s.
				mHandler.sendEmptyMessageDelayed(1, mLockedTime);
			} catch(Exception e) {
				FQCLog.Loge("parseInt" + e.getMessage());
			}
		}
	}  

	/**
	 * Its only job is to end the back-key block once the delay set in lockedBackKey has passed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			mLocked = true;
			super.handleMessage(msg);
		}
	};  

	@Override
	public void onBackPressed() {
		// While mLocked is false, back presses are dropped.
		if (mLocked) {
			super.onBackPressed();
		}
	}     
	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");		
		// Always returns 20000.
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
		String TestItemConfigPrefix="Mic2ToHeadsetLoop";
		FQCParamsByConfigHelper mFQCParamsByConfigHelper = super
				.ParamsByConfigHelperFactory(this,TestItemConfigPrefix,
						mConfig);
		try
		{
			// Each getParamValue call gets the current field value as its default, so a missing
			// key keeps 1000.
			OnScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(
				OnScriptDelay, "OnScriptDelay", true);
			OffScriptDelay = (Integer) mFQCParamsByConfigHelper.getParamValue(
				OffScriptDelay, "OffScriptDelay", true);
			FQCLog.Logv("OnScriptDelay="+OnScriptDelay);
			FQCLog.Logv("OffScriptDelay="+OffScriptDelay);
			
		}catch(Exception e)
		{/*
		 * Still Use the default value as frist time Activate*/
			OnScriptDelay = 1000;
			OffScriptDelay = 1000;
		}
		// Returns false in every path.
		return setParamsByConfigSuccess; 
	}
}
