/*
 * Runs a storage self-test on request broadcasts. It takes a target directory from the
 * ext_storage_path extra and checks that the directory is present. It then steps through writing,
 * reading and deleting testFile.txt on a Handler and broadcasts a boolean pass or fail. The path
 * lives in the static mPathStoreSdcard, which every step and the result broadcast read, and
 * onReceive must set mContext before any queued message fires. Media events re-run the check
 * several times, and each run ends in its own result broadcast. A third action broadcasts the
 * path's total size as a formatted string instead.
 */
package com.melrolia.fqc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.melrolia.fqc.utility.FQCLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExtStorageTestReceiver extends BroadcastReceiver {
	private static final String EXT_STORAGE_TEST_ACTION = "android.intent.action.REQUEST_EXTERNAL_STORAGE_TEST";
	private static final String STORAGE_TEST_ACTION = "android.intent.action.REQUEST_STORAGE_TEST";
	private static final String STORAGE_TEST_RESULT = "storage_test_result";
	private static final String EXTERNAL_STORAGE_TEST_RESULT_ACTION = "android.intent.action.REQUEST_EXTERNAL_STORAGE_TEST_RESULT";
	private static final String STORGE_STORAGE_TEST_RESULT_ACTION = "android.intent.action.STORGE_STORAGE_TEST_RESULT";
	private static final String STORAGE_TEST_RESULT_ACTION = "android.intent.action.REQUEST_STORAGE_TEST_RESULT";
	private static final String STORAGE_STORGE_ACTION = "android.intent.action.STORGE_STORAGE_TEST";
	private Context mContext;
	/**
	 * The field is static, so the path chosen by one broadcast stays in place for every later
	 * instance until another request overwrites it.
	 */
	private static String mPathStoreSdcard = "mnt/ext_sdcard";

	/**
	 * Handler message codes. Write, read, delete and finish run in that order, and each is posted
	 * only after the previous step succeeds.
	 */
	private static final int STORAGE_WRITE = 1;
	private static final int STORAGE_READ = 2;
	private static final int STORAGE_DELETE = 3;
	private static final int STORAGE_FINISH = 4;
	private static final int STORAGE_FAILED = 5;
	private static final int STORAGE_CHECK_AGAIN = 6;
	private static final int STORAGE_CHANGE_SD = 7;

	/**
	 * Fires on media mount, unmount and removal events and re-runs checkSDcard after 1, 2, 3 and 4
	 * s. Only the CHANGE_SD message is deduplicated, so each event adds three more CHECK_AGAIN
	 * runs.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandle.removeMessages(STORAGE_CHANGE_SD);
			mHandle.sendEmptyMessageDelayed(STORAGE_CHANGE_SD, 1 * 1000);
			mHandle.sendEmptyMessageDelayed(STORAGE_CHECK_AGAIN, 2000);
			mHandle.sendEmptyMessageDelayed(STORAGE_CHECK_AGAIN, 3000);
			mHandle.sendEmptyMessageDelayed(STORAGE_CHECK_AGAIN, 4000);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("FQC morgan", "ExtStorageTestReceiver START");
		if (intent != null) {
			FQCLog.Logv("onReceive" + intent.getAction());
		}
		mContext = context;
		String action = intent.getAction();

		// External test: a missing or empty path falls back to mnt/ext_sdcard, and isExistExtraSd
		// decides whether the target is present.
		if (action.equals(EXT_STORAGE_TEST_ACTION)) {
			Log.i("FQC morgan", "ExtStorageTestReceiver General Storage (HDD) START");
			mPathStoreSdcard = intent.getStringExtra("ext_storage_path");
			if (mPathStoreSdcard == null
					|| TextUtils.isEmpty(mPathStoreSdcard)) {
				mPathStoreSdcard = "mnt/ext_sdcard";

			}
			registerExternalSDStateListener(context);
			checkSDcard();
		} else if (action.equals(STORAGE_TEST_ACTION)) {
			FQCLog.Logv("!onReceive STORAGE_TEST_ACTION");
			mPathStoreSdcard = intent.getStringExtra("ext_storage_path");
			if (mPathStoreSdcard == null
					|| TextUtils.isEmpty(mPathStoreSdcard)) {
				mPathStoreSdcard = "mnt/sdcard";
			}
			Log.v("1", "mPathStoreSdcard=" + mPathStoreSdcard);
			registerExternalSDStateListener(context);
			checkInSDcard();
		} else if (action.equals(STORAGE_STORGE_ACTION)) {
			String sdcardPath = intent.getStringExtra("ext_storage_path");
			String result = checkSdcardStorage(context, sdcardPath);
			sendTestResultBroadcast(result);
		}

	}

	/**
	 * Returns the total size of the partition holding sdcardPath, formatted for display, or an
	 * empty string if anything throws. An empty path becomes /mnt/sdcard/, and a path that names
	 * no partition gives getTotalSpace of 0, so a zero size is formatted rather than an error.
	 */
	private String checkSdcardStorage(Context context, String sdcardPath) {
		String result = "";
		if (TextUtils.isEmpty(sdcardPath)) {
			sdcardPath = "/mnt/sdcard/";
		}
		FQCLog.Logv("sdcardPath=" + sdcardPath);
		try {
			File path = new File(sdcardPath);
			FQCLog.Logv("Formatter space=" + path.getTotalSpace());
			result = Formatter.formatFileSize(context, path.getTotalSpace());

		} catch (Exception e) {
			FQCLog.Loge("getSDcardCap Exception" + e.getMessage());
		}
		return result;
	}

	private void registerExternalSDStateListener(Context context) {
		IntentFilter mExternalStorageFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mExternalStorageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI, and a filter with no data scheme matches only
		// intents without data, so this line lets those events through.
		mExternalStorageFilter.addDataScheme("file");
		// The Context handed to a manifest receiver refuses registerReceiver, so the application
		// context is used, and the registration outlives this onReceive call.
		context.getApplicationContext().registerReceiver(mReceiver,
				mExternalStorageFilter);
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		mStorageManager.registerListener(listener);
	}
	/**
	 * Passes if the path exists as a file or a directory. Either way, the next step is posted 200
	 * ms later rather than run inline.
	 */
	private boolean checkInSDcard() {
		boolean testAllowed = false;
		File file = new File(mPathStoreSdcard);
		if (file != null) {
			if (file.exists())
				testAllowed = true;
		}

		FQCLog.Logv("testAllowed = " + testAllowed);

		if (testAllowed) {
			mHandle.sendEmptyMessageDelayed(STORAGE_WRITE, 200);
		} else {
			mHandle.sendEmptyMessageDelayed(STORAGE_FAILED, 200);
			Log.i("FQC morgan", "STORAGE_FAILED Cause: checkInSDcard()");
		}
		return testAllowed;
	}
	/**
	 * Same scheduling as checkInSDcard, but presence comes from isExistExtraSd. The handler also
	 * calls this on media events.
	 */
	private boolean checkSDcard() {
		boolean testAllowed = isExistExtraSd();

		FQCLog.Logv("testAllowed = " + testAllowed);

		if (testAllowed) {
			mHandle.sendEmptyMessageDelayed(STORAGE_WRITE, 200);
		} else {
			mHandle.sendEmptyMessageDelayed(STORAGE_FAILED, 200);
			Log.i("FQC morgan", "STORAGE_FAILED Cause: checkSDcard()");
		}
		return testAllowed;

	}

	/**
	 * File.length() returns 0 for a path that does not exist, so a missing path reads as absent.
	 */
	private boolean isExistExtraSd() {
		File file = new File(mPathStoreSdcard);
		return (file.length() != 0);
	}

	/**
	 * Succeeds when an empty testFile.txt can be created or truncated in the target directory; no
	 * bytes are written. The chmod attempt is best-effort, and its IOException does not fail the
	 * step.
	 */
	private boolean write_data() {

		boolean bResult = false;
		try {
			try {
				String cmd = "chmod 777 " + mPathStoreSdcard;
				Log.i("FQC morgan", "chmod command = " + cmd);
				Runtime runtime = Runtime.getRuntime();
				// Pass the path as a single argument so it cannot add further options or targets
				runtime.exec(new String[] { "chmod", "777", mPathStoreSdcard });
			} catch (IOException e) {
				Log.i("FQC morgan", "chmod fail!!!!");
				e.printStackTrace();
			}
			FQCLog.Logv("mPathStoreSdcard = " + mPathStoreSdcard);
			File sdcardDir = new File(mPathStoreSdcard);

			FQCLog.Logv("canWrite mPathStoreSdcard = " + mPathStoreSdcard);

			FQCLog.Logv("start write data .......");

			File file = new File(sdcardDir, "testFile.txt");

			// Opening the FileWriter creates the file, which is the only thing read_data later
			// checks for.
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.close();
			bResult = true;
		} catch (Exception e) {
			FQCLog.Logv("write_data result = " + bResult);
			Log.i("FQC morgan", "write_data FAIL cause=" + e.toString());
		}
		FQCLog.Logv("write_data result = " + bResult);
		return bResult;

	}

	/**
	 * Returns false when testFile.txt is already gone, so a missing file also fails the test at
	 * this step.
	 */
	private boolean delete_data() {
		boolean bResult = false;
		try {
			File sdcardDir = new File(mPathStoreSdcard + "/testFile.txt");
			if (sdcardDir.exists()) {
				bResult = sdcardDir.delete();
			}
		} catch (Exception e) {
		}
		FQCLog.Logv("delete_data result = " + bResult);
		return bResult;
	}

	/**
	 * Passes on the file's existence alone; its contents are never opened.
	 */
	private boolean read_data() {
		boolean bResult = false;

		try {
			FQCLog.Logv("read_data", "storageDirectory:  " + mPathStoreSdcard);
			File sdcardDir = new File(mPathStoreSdcard + "/testFile.txt");
			if (sdcardDir.exists()) {
				bResult = true;
			}
		} catch (Exception e) {
		}
		FQCLog.Logv("read_data result = " + bResult);
		return bResult;
	}

	/**
	 * The action depends on the exact path string. mnt/sdcard or /mnt/sdcard, in any case, gives
	 * the internal result action. Anything else gives the external one, including /mnt/sdcard/
	 * with a trailing slash, and FQCBroadcastReceiver records that one.
	 */
	private void sendTestResultBroadcast(boolean isSuccess) {
		Intent intent = new Intent();
		FQCLog.Logv("sendTestResultBroadcast mPathStoreSdcard ="
				+ mPathStoreSdcard);
		if (mPathStoreSdcard.equalsIgnoreCase("/mnt/sdcard")
				|| mPathStoreSdcard.equalsIgnoreCase("mnt/sdcard")) {
			intent.setAction(STORAGE_TEST_RESULT_ACTION);
		} else {
			intent.setAction(EXTERNAL_STORAGE_TEST_RESULT_ACTION);
		}
		intent.putExtra(STORAGE_TEST_RESULT, isSuccess);
		mContext.sendBroadcast(intent);
		FQCLog.Logv("sendTestResultBroadcast isSuccess=" + isSuccess);
	}

	/**
	 * Reply for the size query; the size string travels under the same extra key as the boolean
	 * results.
	 */
	private void sendTestResultBroadcast(String result) {
		Intent intent = new Intent();
		intent.setAction(STORGE_STORAGE_TEST_RESULT_ACTION);
		intent.putExtra(STORAGE_TEST_RESULT, result);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Registered with StorageManager on each request; both overrides only call the superclass.
	 */
	StorageEventListener listener = new StorageEventListener() {
		@Override
		public void onStorageStateChanged(String path, String oldState,
				String newState) {
			super.onStorageStateChanged(path, oldState, newState);
		}

		@Override
		public void onUsbMassStorageConnectionChanged(boolean connected) {
			super.onUsbMassStorageConnectionChanged(connected);
		}
	};

	/**
	 * Drives the test chain: each step's success queues the next step 100 ms later, and any
	 * failure queues STORAGE_FAILED. Calling removeMessages before each send keeps at most one
	 * pending message of that code.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STORAGE_WRITE:
				if (!write_data()) {
					FQCLog.Logv("write_data = false");
					mHandle.removeMessages(STORAGE_FAILED);
					mHandle.sendEmptyMessageDelayed(STORAGE_FAILED, 100);
					Log.i("FQC morgan", "STORAGE_FAILED Cause: STORAGE_WRITE");
				} else {
					mHandle.removeMessages(STORAGE_READ);
					mHandle.sendEmptyMessageDelayed(STORAGE_READ, 100);
				}
				break;
			case STORAGE_READ:
				if (!read_data()) {
					FQCLog.Logv("read_data = false");
					mHandle.removeMessages(STORAGE_FAILED);
					mHandle.sendEmptyMessageDelayed(STORAGE_FAILED, 100);
					Log.i("FQC morgan", "STORAGE_FAILED Cause: STORAGE_READ");
				} else {
					mHandle.removeMessages(STORAGE_DELETE);
					mHandle.sendEmptyMessageDelayed(STORAGE_DELETE, 100);
				}
				break;
			case STORAGE_DELETE:
				if (!delete_data()) {
					FQCLog.Logv("delete_data = false");
					mHandle.removeMessages(STORAGE_FAILED);
					mHandle.sendEmptyMessageDelayed(STORAGE_FAILED, 100);
					Log.i("FQC morgan", "STORAGE_FAILED Cause: STORAGE_DELETE");
				} else {
					mHandle.removeMessages(STORAGE_FINISH);
					mHandle.sendEmptyMessageDelayed(STORAGE_FINISH, 100);
				}
				break;
			// Only FINISH and FAILED send a result, so repeated media-triggered runs can broadcast
			// several results.
			case STORAGE_FINISH:
				sendTestResultBroadcast(true);
				break;

			case STORAGE_FAILED:
				sendTestResultBroadcast(false);
				Log.i("FQC morgan", "STORAGE_FAILED");
				break;
			// A media-triggered re-run restarts the whole chain from the presence check.
			case STORAGE_CHECK_AGAIN:
				checkSDcard();
				break;
			case STORAGE_CHANGE_SD:
				checkSDcard();
				break;
			default:
				break;
			}
		}
	};
}
