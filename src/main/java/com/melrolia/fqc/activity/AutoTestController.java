/*
 * Runs one automatic factory test, chosen by an index into ITEMS and ELEMENTS, and writes its
 * result to the config database under the item's name. The constructor adds the controller to the
 * application's list and posts start() to the handler. start() marks the item not passed, arms a
 * 60-second timeout and launches the check for its type. Each check ends in finish(), which acts
 * once per start: it stops the timeout and listeners and records pass or fail with the elapsed
 * time. Failed Bluetooth, Wi-Fi and GPS tests (types 4 to 6) restart three seconds later while
 * retesting is allowed.
 */
package com.melrolia.fqc.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melrolia.fqc.FQCApplication;
import com.melrolia.fqc.FQCItemInformation;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCFileCat;
import com.melrolia.fqc.utility.FQCLog;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Runs one automatic item in the background, as its screen would check it, and records its result
 * under the item's name. A failed Bluetooth, Wi-Fi or GPS test starts again by itself until
 * setIsCanRetest(false) or stopWifiEvent(); the others run once each time they are made.
 */
public class AutoTestController implements LocationListener {

	/**
	 * Set to TS_RUNNING by start() and to a final state by the first finish() after it.
	 */
	public enum TestStatus {
		TS_RUNNING, TS_FAILED, TS_SUCCESS
	}

	/**
	 * Indexed by test type, so valid types run from 1 to 11, and this array and ELEMENTS must stay
	 * in the same order.
	 */
	private static final FQCItemInformation[] ITEMS = { null, FQCItemInformation.RTCTest,
			FQCItemInformation.SDTest, FQCItemInformation.SIMCardTest, FQCItemInformation.BlueToothTest,
			FQCItemInformation.WifiTest, FQCItemInformation.GPSTest, FQCItemInformation.ExtendedSDCardTest,
			FQCItemInformation.TouchPanelST, FQCItemInformation.DetectSIMTest, FQCItemInformation.DetectCapTest,
			FQCItemInformation.DTVTest };
	/**
	 * Screen names that getSetting uses to build setting keys, in the same order as ITEMS.
	 */
	private static final String[] ELEMENTS = { null, "RTCActivity", "SDTestActivity", "SIMTestActivity",
			"ShowBluetoothTest", "ShowWifiTest", "ShowGPSTest", "ShowExtendedSD", "TouchPanelST", "DetectSIM",
			"DetectCap", "ShowDTVTest" };
	/**
	 * Seconds before a running test fails by timeout.
	 */
	private static final int TIME_LIMIT = 60;
	/**
	 * Milliseconds before a failed type 4 to 6 test starts again.
	 */
	private static final int RETRY_DELAY = 3000;

	private Context mContext;
	private FQCConfig mConfig;
	private int mType;
	private FQCItemInformation mItem;
	private long mStartTime;
	private TestStatus mStatus = TestStatus.TS_RUNNING;
	private boolean mIsCanRetest = true;
	private boolean mListening = false;
	private Handler mHandler = new Handler();
	private HashMap<String, String> mGPSInfo = new HashMap<String, String>();

	/**
	 * Fails the test when TIME_LIMIT runs out; finish ignores it if the test has already ended.
	 */
	private Runnable mTimeOut = new Runnable() {
		public void run() {
			finish(false);
		}
	};

	private Runnable mRestart = new Runnable() {
		public void run() {
			start();
		}
	};

	/**
	 * One receiver serves the SD, Bluetooth and Wi-Fi tests. Which actions reach it depends on the
	 * filter built by listen().
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.REQUEST_SDCARD_TEST_RESULT".equals(action)) {
				finish(intent.getBooleanExtra("sdcard_test_result", false));
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Covers the case where start() had to enable Bluetooth: discovery begins once the
				// adapter reports on, and the first device found passes the test.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
					BluetoothAdapter.getDefaultAdapter().startDiscovery();
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				finish(true);
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_ENABLED) {
					getWifiManager().startScan();
				}
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// An empty result list leaves the test running until another scan or the timeout.
				if (!getWifiManager().getScanResults().isEmpty()) {
					finish(true);
				}
			}
		}
	};

	public AutoTestController(Context context, int type) {
		mContext = context;
		mType = type;
		mItem = ITEMS[type];
		mConfig = new DataBaseConfig(context);
		((FQCApplication) context.getApplicationContext()).gAutoTestList.add(this);
		mStartTime = System.currentTimeMillis();
		// starts once the caller is done: a factory start clears the items table after it
		mHandler.post(mRestart);
	}

	private void start() {
		mStartTime = System.currentTimeMillis();
		mStatus = TestStatus.TS_RUNNING;
		// Writes a not-passed row before the check begins, so a test that never finishes is not
		// left showing a pass.
		mConfig.setTestResult(0, 0, GetName(), mContext.getString(mItem.getItemNameString()), false, true);
		mConfig.setTestResultBackup(GetName(), false);
		// The timeout is armed before the type switch, so even a check that never answers ends in
		// a fail after 60 s.
		mHandler.postDelayed(mTimeOut, TIME_LIMIT * 1000L);
		// Types 1 and 8 check later; types 2, 4 and 5 wait for broadcasts; type 6 waits for a
		// location fix. The rest (3, 7, 9, 10, 11) finish at once through check().
		switch (mType) {
			case 1:
			case 8:
				checkLater();
				break;
			case 2:
				listen("android.intent.action.REQUEST_SDCARD_TEST_RESULT");
				String path = getSetting("Path");
				Intent sdIntent = new Intent("android.intent.action.REQUEST_SDCARD_TEST");
				// Without a configured path, /mnt/sdcard is sent.
				sdIntent.putExtra("ext_sdcard_path", TextUtils.isEmpty(path) ? "/mnt/sdcard" : path);
				sdIntent.setComponent(new ComponentName("com.melrolia.fqc.child",
						"com.melrolia.fqc.child.ExtSDCardTestReceiver"));
				mContext.sendBroadcast(sdIntent);
				break;
			case 4:
				listen(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothDevice.ACTION_FOUND);
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				// With no Bluetooth adapter the test fails at once, and finish also unregisters
				// the receiver registered just above.
				if (adapter == null) {
					finish(false);
				} else if (adapter.isEnabled()) {
					adapter.startDiscovery();
				} else {
					// Enabling is asynchronous; discovery then starts from the receiver's STATE_ON
					// branch.
					adapter.enable();
				}
				break;
			case 5:
				listen(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				if (getWifiManager().isWifiEnabled()) {
					getWifiManager().startScan();
				} else {
					// Also asynchronous; the scan starts from the receiver once Wi-Fi reports
					// enabled.
					getWifiManager().setWifiEnabled(true);
				}
				break;
			case 6:
				// GPS uses this LocationListener instead of the receiver. The flag makes
				// unlisten() remove the location updates.
				mListening = true;
				// Asks for fixes every 1000 ms with no minimum distance; the first fix passes.
				getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
				break;
			default:
				finish(check());
				break;
		}
	}

	/**
	 * Types 1 and 8 read their node twice: the clock a second apart, the touch panel's self-test
	 * five seconds after its trigger.
	 */
	private void checkLater() {
		// For type 1, first holds the clock's current reading. Type 8 writes an int 0 to its write
		// node and judges only the later read.
		final String first;
		if (mType == 1) {
			first = FQCFileCat.getFileInfo(getRTCPath());
		} else {
			first = "";
			try {
				// Any failure opening or writing the node fails the test at once.
				RandomAccessFile raf = new RandomAccessFile(getSetting("PathWrite"), "rw");
				raf.writeInt(0);
				raf.close();
			} catch (Exception e) {
				finish(false);
				return;
			}
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mType == 1) {
					try {
						// Passes only if the second reading is larger, e.g. 1000 then 1001. Text
						// that is not a number fails.
						finish(Long.parseLong(FQCFileCat.getFileInfo(getRTCPath()).trim()) > Long.parseLong(first.trim()));
					} catch (NumberFormatException e) {
						finish(false);
					}
				} else {
					// The read node must return exactly "0", compared without trimming.
					finish("0".equals(FQCFileCat.getFileInfo(getSetting("PathRead"))));
				}
			}
		}, mType == 1 ? 1000 : 5000);
	}

	private String getRTCPath() {
		String path = getSetting("Path");
		// Falls back to /sys/class/rtc/rtc0/since_epoch when no path is configured.
		return TextUtils.isEmpty(path) ? "/sys/class/rtc/rtc0/since_epoch" : path;
	}

	private boolean check() {
		switch (mType) {
			case 3:
				// Any state with a card present passes, including a card locked by PIN, PUK or
				// network. Absent or unknown states fail.
				int state = ((TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
				return state == TelephonyManager.SIM_STATE_LOADED || state == TelephonyManager.SIM_STATE_READY
						|| state == TelephonyManager.SIM_STATE_NETWORK_LOCKED
						|| state == TelephonyManager.SIM_STATE_PIN_REQUIRED
						|| state == TelephonyManager.SIM_STATE_PUK_REQUIRED;
			case 7:
				String path = getSetting("Path");
				// Writes "FQC" to fqc_test.txt on the external card, with /mnt/sdcard2 as the
				// default path.
				File file = new File(TextUtils.isEmpty(path) ? "/mnt/sdcard2" : path, "fqc_test.txt");
				try {
					FileWriter writer = new FileWriter(file);
					writer.write("FQC");
					writer.close();
					boolean read = "fqc".equals(FQCFileCat.getFileInfo(file.getPath()));
					// delete() runs first regardless of the read result, so the file is removed
					// either way, and both must succeed.
					return file.delete() && read;
				} catch (Exception e) {
					return false;
				}
			case 9:
				try {
					// The state is a bit mask: bit 1 for SIM 1 and bit 2 for SIM 2.
					int sim = Integer.parseInt(FQCFileCat.getFileInfo("/sys/class/switch/fihsim/state").trim());
					boolean sim1 = mConfig.getConfigFunctionEnable("fqcsetting_DetectSIM_Sim1Condition");
					boolean sim2 = mConfig.getConfigFunctionEnable("fqcsetting_DetectSIM_Sim2Condition");
					// At least one slot must be enabled, and each enabled slot needs its bit. For
					// example, with both slots enabled, state 3 passes and state 1 fails on (1 &
					// 2) = 0.
					return (sim1 || sim2) && (!sim1 || (sim & 1) > 0) && (!sim2 || (sim & 2) > 0);
				} catch (NumberFormatException e) {
					return false;
				}
			case 10:
				// Passes when the trimmed state reads "0".
				return "0".equals(FQCFileCat.getFileInfo("/sys/class/switch/fihcap/state").trim());
			case 11:
				String pass = getSetting("DTVPassCondition");
				// A missing pass condition fails. Otherwise the trimmed node must equal the
				// condition in lower case.
				return pass != null
						&& FQCFileCat.getFileInfo(getSetting("DTVPath")).trim().equals(pass.toLowerCase());
			default:
				return false;
		}
	}

	private String getSetting(String key) {
		// Keys take the form fqcsetting_<screen>_<key>, e.g. fqcsetting_RTCActivity_Path for type
		// 1.
		return mConfig.getConfigDataString("fqcsetting_" + ELEMENTS[mType] + "_" + key);
	}

	/**
	 * Registers the shared receiver for these actions only and flags it for unlisten().
	 */
	private void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		mContext.registerReceiver(mReceiver, filter);
		mListening = true;
	}

	private WifiManager getWifiManager() {
		return (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private LocationManager getLocationManager() {
		return (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Only the first call after start() counts; later calls from the timeout, the receiver or the
	 * location updates do nothing.
	 */
	private void finish(boolean pass) {
		if (mStatus != TestStatus.TS_RUNNING) {
			return;
		}
		mHandler.removeCallbacks(mTimeOut);
		// Listeners are removed here, so a restart's listen() begins with none registered.
		unlisten();
		mStatus = pass ? TestStatus.TS_SUCCESS : TestStatus.TS_FAILED;
		FQCLog.Logv("AutoTestController " + GetName() + " pass=" + pass);
		mConfig.setTestResult(1, getPastTime(), GetName(), mContext.getString(mItem.getItemNameString()), pass, true);
		mConfig.setTestResultBackup(GetName(), pass);
		// Retries only types 4 to 6. For example, a Wi-Fi test that times out at 60 s runs again 3
		// s later.
		if (!pass && mIsCanRetest && mType >= 4 && mType <= 6) {
			mHandler.postDelayed(mRestart, RETRY_DELAY);
		}
	}

	public String GetName() {
		return mItem.getItemName();
	}

	public TestStatus GetTestStatus() {
		return mStatus;
	}

	/**
	 * Measured from the latest start(), not from construction.
	 */
	public long getPastTime() {
		return System.currentTimeMillis() - mStartTime;
	}

	/**
	 * Ends the test where it stands: one still running fails, and none starts again.
	 */
	public void StopTest() {
		setIsCanRetest(false);
		finish(false);
	}

	/**
	 * Turning retesting off also cancels a restart that is already posted.
	 */
	public void setIsCanRetest(boolean isCanRetest) {
		mIsCanRetest = isCanRetest;
		if (!isCanRetest) {
			mHandler.removeCallbacks(mRestart);
		}
	}

	/**
	 * Satellites and position of the last GPS fix, for FCI.
	 */
	public HashMap<String, String> getGPSInfo() {
		// Returns the live map, which keeps the last fix's values until another fix replaces them.
		return mGPSInfo;
	}

	/**
	 * Stops listening, and the test does not start again by itself.
	 */
	public void stopWifiEvent() {
		// Unlike StopTest, this records nothing: a running test stays TS_RUNNING until its timeout
		// fails it.
		setIsCanRetest(false);
		unlisten();
	}

	private void unlisten() {
		// Guards against unregistering twice, which the platform rejects with an exception.
		if (!mListening) {
			return;
		}
		mListening = false;
		if (mType == 6) {
			getLocationManager().removeUpdates(this);
		} else {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Bundle extras = location.getExtras();
		// The satellite count is optional and is kept only when the fix carries it.
		if (extras != null && extras.containsKey("satellites")) {
			mGPSInfo.put("satellites", String.valueOf(extras.getInt("satellites")));
		}
		mGPSInfo.put("position", location.getLatitude() + "," + location.getLongitude());
		finish(true);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
