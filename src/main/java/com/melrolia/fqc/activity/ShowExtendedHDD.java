/*
 * Runs the extended storage test out of process and waits for its result. onCreate picks the path,
 * shows a ready message and sends an explicit broadcast that carries the path. The reply arrives
 * as a result broadcast handled by mSDTestReceiver. That receiver is registered in onResume and
 * unregistered in onPause, so only replies that arrive while the activity is resumed are handled.
 * A true result changes the text and passes AUTO_TEST_PASS to showFinishedDialog one second later
 * through mHandle. A false result passes AUTO_TEST_FAIL at once.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

/**
 * Extended storage test screen. It asks a receiver in com.melrolia.fqc.child to test the configured
 * path and shows the result that receiver broadcasts back.
 */
public class ShowExtendedHDD extends BaseActivity {
	private static final int SDCARD_WRITE = 1;
	private static final int SDCARD_READ = 2;
	private static final int SDCARD_DELETE = 3;
	private static final int SDCARD_FINISH = 4;
	private static final int SDCARD_FAILED = 5;
	private static final int SDCARD_CHECK_AGAIN = 6;
	private static final int SDCARD_CHANGE_SD = 7;
	private static final int COST_TIME = 10000;
	private static final int COMPONENTS_MODE = 0;

	private String mPathStoreSdcard = "/mnt/sdcard2";

	private TextView sdcTestText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TextUtils.isEmpty is true for both null and "", so a missing or blank config value keeps
        // the default /mnt/sdcard2.
        String mPathStoreSdcardTemp = mConfig.getConfigDataString("fqcsetting_ShowExtendedHDD_Path");
        if(!TextUtils.isEmpty(mPathStoreSdcardTemp)){
        	mPathStoreSdcard = mPathStoreSdcardTemp;
        	FQCLog.Logv("ShowExtendedSD mPathStoreSdcard replace:" + mPathStoreSdcard);
        }
        
        
    	sdcTestText = new TextView(this);
    	sdcTestText.setTextAppearance(this, R.style.FQCText);
    	sdcTestText.setText(R.string.storage_message_ready);
    	
    	// The test itself runs in the helper package; the result comes back as a broadcast
    	ComponentName cn = new ComponentName("com.melrolia.fqc.child", "com.melrolia.fqc.child.ExtSDCardTestReceiver");
    	Intent intent = new Intent("android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST");
    	intent.putExtra("ext_sdcard_path", mPathStoreSdcard);
    	intent.setComponent(cn);
    	this.sendBroadcast(intent);
    	
    	setContentView(sdcTestText);
    	
    	Log.i("FQC dev", "To START ExtStorageTestReceiver ");
    }
	
	@Override
	public void onResume()
	{
		FQCLog.Logv("onResume");
		IntentFilter sdcardTestResultFilter = new IntentFilter("android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST_RESULT");
		// Each registration here is paired with the unregisterReceiver in onPause, so the receiver
		// is registered once per resumed period.
		registerReceiver(mSDTestReceiver, sdcardTestResultFilter);
		super.onResume();
	}
	
	protected void onPause()
	{
		unregisterReceiver(mSDTestReceiver);
		super.onPause();
	}
	
	final BroadcastReceiver mSDTestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FQCLog.Logv("1", "!!!android.intent.action.REQUEST_SDCARD_TEST_RESULT@@@");
			// A result broadcast without the sdcard_test_result extra counts as a pass, since the
			// default given here is true.
			boolean sdTestResult = intent.getBooleanExtra("sdcard_test_result", true);
			if (sdTestResult)
			{
				FQCLog.Logv("1", "mSDTestReceiver true");
            	sdcTestText.setText(R.string.sdteststring_six);
            	// The pass text stays on screen for 1000 ms before the finish dialog is shown; the
            	// runnable runs on the thread whose Looper mHandle is bound to.
            	mHandle.postDelayed(new Runnable() {
    				@Override
    				public void run() {
	    				showFinishedDialog(AUTO_TEST_PASS, true);
    				}
    			}, 1000);
			}
			else
			{
				FQCLog.Logv("1", "mSDTestReceiver false");
				showFinishedDialog(AUTO_TEST_FAIL);
            	
			}
            
		}
	};
	
	/**
	 * Created with the activity, so it is bound to the Looper of the thread that builds the
	 * activity; in this code it is used only to delay the pass dialog.
	 */
	private Handler mHandle = new Handler(){
    };
	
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
		return false;
	}
}
