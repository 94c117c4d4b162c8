/*
 * Handles three broadcasts. A secret-code broadcast launches FQCTestItemListActivity, with
 * DEBUG_ON and OQC_ON extras chosen from the URI host. An SD-card result is only logged. An
 * extended-storage result is written through DataBaseConfig as the Extended STORAGE test record
 * and its backup. The extended-storage action and its storage_test_result key match what
 * ExtStorageTestReceiver broadcasts for any path other than mnt/sdcard.
 */
package com.melrolia.fqc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LogHelper;

public class FQCBroadcastReceiver extends BroadcastReceiver{
    /**
     * Codes compared with the URI host; the two *_DEBUG_CODE values also set DEBUG_ON.
     */
    private static final String FQC_CODE = "372";
    private static final String FQC_DEBUG_CODE = "3721";
    private static final String OQC_CODE = "672";
    private static final String OQC_DEBUG_CODE = "6721";

    /**
     * Extra keys placed on the launch intent for FQCTestItemListActivity.
     */
    public static final String DEBUG_ON = "debug_on";
    public static final String OQC_ON = "oqc_on";
    private static final String SDCARD_TEST_RESULT_ACTION = "android.intent.action.REQUEST_SDCARD_TEST_RESULT";
    /**
     * Same action string that ExtStorageTestReceiver sends for a non-internal path.
     */
    private static final String EXTERNAL_STORAGE_TEST_RESULT_ACTION = "android.intent.action.REQUEST_EXTERNAL_STORAGE_TEST_RESULT";
    private static final String STORAGE_TEST_RESULT_ACTION = "android.intent.action.REQUEST_STORAGE_TEST_RESULT";
    public static final String STORAGE_TEST_RESULT = "storage_test_result";
    private static final String EXTERNAL_SDCARD_TEST_RESULT_ACTION = "android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST_RESULT";
    public static final String SDCARD_TEST_RESULT = "sdcard_test_result";	
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("FQC morgan","FQCBroadcastReceiver onReceive getAction="+intent.getAction());
		if(intent.getAction().equals("android.provider.Telephony.SECRET_CODE")){
			Uri uri = intent.getData();
			// A missing URI or host ends handling without launching anything.
			if (uri == null) return;
			String host = uri.getHost();
			if (host == null) return;
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, FQCTestItemListActivity.class);
			i.putExtra(OQC_ON, false);
			// Example: host 6721 gives DEBUG_ON true and OQC_ON true. An unmatched host such as
			// 999 still launches the activity, with OQC_ON false and no DEBUG_ON extra.
			if (FQC_CODE.equals(host)) {
				i.putExtra(DEBUG_ON, false);
			} else if (FQC_DEBUG_CODE.equals(host)) {
				i.putExtra(DEBUG_ON, true);
			} else if (OQC_CODE.equals(host)) {
				i.putExtra(DEBUG_ON, false);
				i.putExtra(OQC_ON, true);
			} else if (OQC_DEBUG_CODE.equals(host)) {
				i.putExtra(DEBUG_ON, true);
				i.putExtra(OQC_ON, true);
			}
			// NEW_TASK is required because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);  
		}else if (intent.getAction().equals(SDCARD_TEST_RESULT_ACTION)) {
            FQCLog.Logv("11SDCARD_TEST_RESULT_ACTION SDCARD_TEST_RESULT="
                    + intent.getBooleanExtra(SDCARD_TEST_RESULT, true));
            
            new DataBaseConfig(context.getApplicationContext());
            // getBooleanExtra defaults to true, so a broadcast without the extra is logged as a
            // pass. Apart from constructing DataBaseConfig, this branch only logs.
            if (intent.getBooleanExtra(SDCARD_TEST_RESULT, true)) {
            	LogHelper.w("FQCBroadcastReceiver","REQUEST_SDCARD_TEST_RESULT sdcard_test_result=true");
            }
            else{
            	LogHelper.w("FQCBroadcastReceiver","REQUEST_SDCARD_TEST_RESULT sdcard_test_result=false");
            }
            
        }else if (intent.getAction().equals(EXTERNAL_STORAGE_TEST_RESULT_ACTION)) {
            FQCConfig mFQCConfig = new DataBaseConfig(context.getApplicationContext());
            // This also defaults to true, so a missing extra is saved as a pass. Pass and fail
            // write the same record and backup and differ only in the boolean.
            if (intent.getBooleanExtra(STORAGE_TEST_RESULT, true)) {
            	LogHelper.w("FQCBroadcastReceiver","REQUEST_EXTERNAL_STORAGE_TEST_RESULT sdcard_test_result=true");
                mFQCConfig.setTestResult(1, 1L, "Extended STORAGE", context.getString(R.string.showextendedstorage_title), true,true);
                mFQCConfig.setTestResultBackup("Extended STORAGE", true);
            }  else {
            	LogHelper.w("FQCBroadcastReceiver","REQUEST_EXTERNAL_STORAGE_TEST_RESULT sdcard_test_result=false");
                mFQCConfig.setTestResult(1, 1L, "Extended STORAGE", context.getString(R.string.showextendedstorage_title), false,true);
                mFQCConfig.setTestResultBackup("Extended STORAGE", false);
            }
        }
	}
}
