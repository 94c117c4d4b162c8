/*
 * Runs an external SD card check as a test step and reports pass or fail through
 * showFinishedDialog. Before KitKat it broadcasts a request to a receiver in another package and
 * waits for a result broadcast, handled by mSDTestReceiver. From KitKat on it tests the configured
 * mount path itself through a chain of handler messages: write a test file, confirm it exists,
 * delete it. Each step posts the next one after 100 ms, and any step that returns false posts the
 * failure message instead. The receiver is registered in onResume and unregistered in onPause, so
 * a result broadcast that arrives while the screen is paused is not received.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ShowExtendedSD extends BaseActivity {
	private static final int COMPONENTS_MODE = 0 ;
	private static final int SDCARD_WRITE = 1 ;
	private static final int SDCARD_READ = 2 ;
	private static final int SDCARD_DELETE = 3;
	private static final int SDCARD_FINISH = 4;
	private static final int SDCARD_FAILED = 5;
	private static final int SDCARD_CHECK_AGAIN = 6;
	private static final int SDCARD_CHANGE_SD = 7;
	private static final int COST_TIME = 10000;
	/**
	 * Default mount path; onCreate replaces it when the config value is non-empty.
	 */
	private String mPathStoreSdcard = "/mnt/sdcard2";
	private TextView sdcTestText;

	/**
	 * Drives the local test on the main thread, one message per step. SDCARD_CHANGE_SD and
	 * SDCARD_CHECK_AGAIN both call checkSDcard, which posts SDCARD_WRITE or SDCARD_FAILED again,
	 * so each such message starts another write-read-delete round.
	 */
	private Handler m_hHandle = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case SDCARD_CHANGE_SD:
					checkSDcard();
					break;
				case SDCARD_WRITE:
					if(false==write_data()){
						FQCLog.Logv("write_data = false");
						// Removing any pending message of the same kind first leaves at most one
						// of it queued when steps post it more than once.
						m_hHandle.removeMessages(SDCARD_FAILED);
						m_hHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100);
					}else{				
						FQCLog.Logv("write_data = true");
						m_hHandle.removeMessages(SDCARD_READ);
						m_hHandle.sendEmptyMessageDelayed(SDCARD_READ, 100);
					}
					break;
				case SDCARD_READ:
					if(false==read_data()){
						FQCLog.Logv("read_data = false");
						m_hHandle.removeMessages(SDCARD_FAILED);
						m_hHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100);
					}else{
						FQCLog.Logv("read_data = true");
						m_hHandle.removeMessages(SDCARD_DELETE);
						m_hHandle.sendEmptyMessageDelayed(SDCARD_DELETE, 100);
					}
					break;
				case SDCARD_DELETE:
					if(false==delete_data()){
						FQCLog.Logv("delete_data = false");
						m_hHandle.removeMessages(SDCARD_FAILED);
						m_hHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100);
					}else{
						FQCLog.Logv("delete_data = true");
						m_hHandle.removeMessages(SDCARD_FINISH);
						m_hHandle.sendEmptyMessageDelayed(SDCARD_FINISH, 100);
					}			
					break;
				case SDCARD_CHECK_AGAIN:
					checkSDcard();
					break;
				case SDCARD_FINISH:
					showFinishedDialog(AUTO_TEST_PASS, true);
					break;
				case SDCARD_FAILED:
					showFinishedDialog(AUTO_TEST_FAIL);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A config entry can point the test at another mount path.
		String pathStore = mConfig.getConfigDataString("fqcsetting_ShowExtendedSD_Path");
		if(!TextUtils.isEmpty(pathStore)){
			mPathStoreSdcard = pathStore;
			FQCLog.Logv("ShowExtendedSD mPathStoreSdcard replace:"+mPathStoreSdcard);
		}

		sdcTestText = new TextView(this);
		sdcTestText.setTextAppearance(this, R.style.FQCText);
		sdcTestText.setText(R.string.sdcard_message_ready);

		// Before KitKat the test is delegated to the receiver in the child package
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			// The explicit component means only this receiver in the child package gets the
			// request, with the path passed as an extra.
			ComponentName component = new ComponentName("com.melrolia.fqc.child", "com.melrolia.fqc.child.ExtSDCardTestReceiver");
			Intent intent = new Intent("android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST");
			intent.putExtra("ext_sdcard_path", mPathStoreSdcard);
			intent.setComponent(component);
			sendBroadcast(intent);
			setContentView(sdcTestText);
		}else{
			// checkInSDcard already posts the first SDCARD_WRITE or SDCARD_FAILED after 200 ms.
			// The re-checks at 1, 2, 3 and 4 s are queued only when the directory exists.
			if(checkInSDcard()){
				m_hHandle.sendEmptyMessageDelayed(SDCARD_CHANGE_SD, 1000);
				m_hHandle.sendEmptyMessageDelayed(SDCARD_CHECK_AGAIN, 2000);
				m_hHandle.sendEmptyMessageDelayed(SDCARD_CHECK_AGAIN, 3000);
				m_hHandle.sendEmptyMessageDelayed(SDCARD_CHECK_AGAIN, 4000);
			}	
		}
		Log.i("FQC jordan","To START ExtStorageTestReceiver ");
	}

	private boolean checkInSDcard(){
		boolean testAllowed = false;

		// Success here means only that the path exists; readability is tested later by the write
		// step.
		File dir = new File(mPathStoreSdcard);
		if (dir != null) {
			if (dir.exists()) {
				testAllowed = true;
			}
		}
		FQCLog.Logv("testAllowed = " + testAllowed);
		if (testAllowed){
			m_hHandle.sendEmptyMessageDelayed(SDCARD_WRITE, 200);
		}else {
			m_hHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 200);
		}
		return testAllowed;
	}

	/**
	 * Creates or overwrites testFile.txt in the mount directory and counts success as the file
	 * existing after the writer is closed. For example, if the directory is missing, FileWriter
	 * throws FileNotFoundException, which is an IOException, so false is returned.
	 */
	private boolean write_data(){
		boolean bResult = false ;
		try{
			FQCLog.Logv("mPathStoreSdcard = "+mPathStoreSdcard);
			File sd = new File(mPathStoreSdcard);
			FQCLog.Logv("canWrite mPathStoreSdcard = "+mPathStoreSdcard);
			FQCLog.Logv("start write data .......");

			File testFile = new File(sd, "testFile.txt");

			FileWriter fileWriter = new FileWriter(testFile);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			try {
				bufferedWriter.write("this is Test, Say Hello world");
				bufferedWriter.flush();
			} finally {
				bufferedWriter.close();
			}
			bResult = testFile.exists();

		}catch(IOException e){
			FQCLog.Logv("write_data result = "+bResult);
		}
		FQCLog.Logv("write_data result = "+bResult);
		return bResult;
	}

	/**
	 * Success means testFile.txt exists at the path; its contents are not compared.
	 */
	private boolean read_data(){
		boolean bResult = false;
		try {
			FQCLog.Logv("read_data", "storageDirectory:  "+mPathStoreSdcard);
			File sdFile = new File(mPathStoreSdcard + "/testFile.txt");
			if (sdFile.exists()) {
				bResult = true;
			}
		} catch (Exception e) {
		}
		FQCLog.Logv("read_data result = "+bResult);

		return bResult;
	}

	/**
	 * Returns false when the file is already gone or File.delete fails.
	 */
	private boolean delete_data(){
	    boolean bResult = false ;
	    try{
	    	File sdFile = new File(mPathStoreSdcard+"/testFile.txt");
	    	// Success means the file was there and is deleted.
	    	if(sdFile.exists()){
	    		bResult = sdFile.delete();
	    	}

	    }catch(Exception e){
	    }
	    FQCLog.Logv("delete_data result = "+bResult);
	    return bResult;
	}

	private boolean	checkSDcard(){
		boolean testAllowed = isExistExtraSd();
		FQCLog.Logv("testAllowed = " + testAllowed);
		m_hHandle.sendEmptyMessageDelayed((testAllowed)?SDCARD_WRITE:SDCARD_FAILED, 200);
		return testAllowed;
	}

	/**
	 * File.length returns 0 for a path that does not exist, so a missing mount point reports
	 * false.
	 */
	private boolean isExistExtraSd() {
		File sd = new File(mPathStoreSdcard);
		return sd.length() != 0;
	}

	final BroadcastReceiver mSDTestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FQCLog.Logv("1", "!!!android.intent.action.REQUEST_SDCARD_TEST_RESULT@@@ EXTENDED");
			// The extra defaults to true, so a result broadcast without sdcard_test_result counts
			// as a pass.
			if (intent.getBooleanExtra("sdcard_test_result", true)) {

				FQCLog.Logv("1", "mSDTestReceiver true");
				sdcTestText.setText(R.string.sdteststring_six);
				// The pass message stays visible for 1 s before the result dialog is shown.
				mHandle.postDelayed(new Runnable()
				{
					public void run() {
						showFinishedDialog(AUTO_TEST_PASS, true);
					}
				}, 1000);
			} else {
				FQCLog.Logv("1", "mSDTestReceiver false");
				showFinishedDialog(AUTO_TEST_FAIL);
			}

		}
	};

	/**
	 * A Handler with no message handling, used only to post the delayed Runnable above.
	 */
	private Handler mHandle = new Handler() {

	};

	@Override
	public void onResume() {
		FQCLog.Logv("onResume");
		IntentFilter filter = new IntentFilter(
				"android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST_RESULT");
		// Registered here and unregistered in onPause, so the two calls stay paired across each
		// resume and pause.
		registerReceiver(mSDTestReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mSDTestReceiver);
		super.onPause();
	}

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		// Reports 10000 as the expected test time.
		return COST_TIME ;
	}

	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		// Reports mode 0, COMPONENTS_MODE.
		return COMPONENTS_MODE ;
	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		// Returns false whatever the Activate flag is.
		return false;  
	}
}
