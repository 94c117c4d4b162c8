/*
 * Runs the extended storage test by sending the configured path in an implicit broadcast and
 * showing the reply. The path is the config value "fqcsetting_ShowExtendedHDD_Path" if it is
 * non-empty, and /mnt/sdcard2 otherwise. mStorageTestReceiver listens for the result action only
 * between onResume and onPause, where it is registered and unregistered. A true result shows the
 * pass text and passes AUTO_TEST_PASS to showFinishedDialog after one second through mHandle.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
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

public class ShowExtendedHDDnoFqcChild extends BaseActivity {
	private static final int STORAGE_WRITE = 1;
	private static final int STORAGE_READ = 2;
	private static final int STORAGE_DELETE = 3;
	private static final int STORAGE_FINISH = 4;
	private static final int STORAGE_FAILED = 5;
	private static final int STORAGE_CHECK_AGAIN = 6;
	private static final int STORAGE_CHANGE_STORAGE = 7;
	private static final int COST_TIME = 10000;
	private static final int COMPONENTS_MODE = 0;

	private String mPathStoreHDD = "/mnt/sdcard2";
	
	private TextView sdcTestText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("FQC dev", "ShowExtendedHDD onCreate ");
        
        String mPathStoreHDDTemp = mConfig.getConfigDataString("fqcsetting_ShowExtendedHDD_Path");
        // A null or empty config string leaves the default path unchanged.
        if(!TextUtils.isEmpty(mPathStoreHDDTemp)){
        	mPathStoreHDD = mPathStoreHDDTemp;
        	FQCLog.Logv("ShowExtendedHDD mPathStoreHDD replace:" + mPathStoreHDD);
        }
        
    	sdcTestText = new TextView(this);
    	sdcTestText.setTextAppearance(this, R.style.FQCText);
    	sdcTestText.setText(R.string.storage_message_ready);
    	
    	// Broadcast without an explicit component, so no helper package is needed
    	Intent intent = new Intent("android.intent.action.REQUEST_EXTERNAL_STORAGE_TEST");
    	// The path goes under the key ext_storage_path; the receiving side must read that key.
    	intent.putExtra("ext_storage_path", mPathStoreHDD);
    	this.sendBroadcast(intent);
    	
    	setContentView(sdcTestText);
    	
    	
    	
    	Log.i("FQC dev", "ShowExtendedHDD To START ExtStorageTestReceiver ");
    }


	@Override
	public void onResume()
	{
		FQCLog.Logv("onResume");
		IntentFilter sdcardTestResultFilter = new IntentFilter("android.intent.action.REQUEST_EXTERNAL_STORAGE_TEST_RESULT");
		// Registered on every resume and removed on every pause, so the two calls stay balanced.
		registerReceiver(mStorageTestReceiver, sdcardTestResultFilter);
		super.onResume();
	}
	
	protected void onPause()
	{
		unregisterReceiver(mStorageTestReceiver);
		super.onPause();
	}
	
	final BroadcastReceiver mStorageTestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FQCLog.Logv("1", "!!!android.intent.action.REQUEST_STORAGE_TEST_RESULT@@@");
			// If the reply lacks storage_test_result, the default true makes it count as a pass.
			boolean sdTestResult = intent.getBooleanExtra("storage_test_result", true);
			if (sdTestResult)
			{
				FQCLog.Logv("1", "STORAGE true");
            	sdcTestText.setText(R.string.sdteststring_six);
            	// The 1000 ms delay keeps the pass text visible before the finish dialog replaces
            	// it.
            	mHandle.postDelayed(new Runnable() {
    				@Override
    				public void run() {
	    				showFinishedDialog(AUTO_TEST_PASS, true);
    				}
    			}, 1000);
			}
			else
			{
				FQCLog.Logv("1", "STORAGE false");
				// A failure ends at once with AUTO_TEST_FAIL, without the one-second delay used on
				// a pass.
				showFinishedDialog(AUTO_TEST_FAIL);
            	
			}
            
		}
	};
	
	/**
	 * A no-argument Handler bound to the Looper of the thread that creates the activity; the shown
	 * code uses it only for the delayed pass dialog.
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
