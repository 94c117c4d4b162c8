/*
 * Runs a factory test menu: onCreate parses an XML list of tests, and a worker thread turns each
 * entry into a list row that holds an Intent for a test activity, handing rows to the main thread
 * through mHandler. Outside debug mode the run starts by itself once loading ends.
 * onActivityResult then steps mIndex through the rows and relaunches a row when its test is
 * cancelled. After a final-test result it replays only the failed rows and background items
 * through startBackGroundActivity. Entries flagged for background testing are kept in
 * mRunInBackGroundItemTest instead of the list and are driven by AutoTestController instances.
 * Device settings changed for the run (ADB, rotation, radios, wake lock) are saved first and
 * restored in onDestroy, while the power key and status bar are also released in onPause when
 * another app is on top and in the crash handler.
 */
package com.melrolia.fqc;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.StatusBarManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melrolia.fqc.activity.AutoTestController;
import com.melrolia.fqc.activity.FCI;
import com.melrolia.fqc.activity.FQCTestResultDialog;
import com.melrolia.fqc.activity.ShowBackgroundTests;
import com.melrolia.fqc.baseActivity.TestMode;
import com.melrolia.fqc.provider.FQCProvider;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;
import com.melrolia.fqc.utility.LogHelper;
import com.melrolia.fqc.utility.MarkPowerKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FQCTestItemListActivity extends ListActivity {

	/**
	 * Keys of the extras this class puts on each launched test intent: debug and OQC flags, the
	 * test mode, elapsed run time and the retest count.
	 */
	public static final String OQC_MODE = "oqcmode";
	public static final String DEBUG_MODE = "debugmode";
	public static final String RETEST_TIMES = "retesttimes";
	public static final String TEST_TIME = "testTime";
	public static final String TEST_MODE = "testMode";
	private static final String TAG = "FQCTestItemListActivity";
	/**
	 * Round counter file; saveRunRounds rewrites it completely on each start.
	 */
	private static final String FQC_log = "/data/data/com.melrolia.fqc/Round_log.txt";

	private String logger;
	/**
	 * Maps the config item name of each background item to its Intent. The loader thread fills it,
	 * and startBackGroundActivity only checks keys here to decide whether a failed background name
	 * is known.
	 */
	private Map<String, Object> mRunInBackGroundItemTest = new HashMap<String, Object>();
	/**
	 * Names of background items that failed, read from config when a retest round starts;
	 * startBackGroundActivity walks it with mFailRunInBackGroundItemIndex.
	 */
	private ArrayList<String> mArraylist;

	/**
	 * Message codes for mHandler: UPDATE_ITEM carries one row map, and HIDE_PROGRESS marks the end
	 * of loading.
	 */
	private static final int UPDATE_ITEM = 1;
	private static final int HIDE_PROGRESS = 2;

	/**
	 * Delayed-start codes; each makes the handler build one AutoTestController on the main thread.
	 */
	private static final int DELAY_WIFI = 3;
	private static final int DELAY_SDCARD = 4;
	private static final int DELAY_GPS = 5;
	private static final int DELAY_BT = 6;

	public static final int AUTO_TEST_MODE = 0;
	public static final int MANUAL_TEST_MODE = 1;

	private static final String ITEM_NAME = "itemName";
	private static final String MATCH_INTENT = "intent";
	private static final String MARKAUTO = "mark_auto";
	private static final String TI_FQC_PATH = "/system/etc/fqc.xml";

	private static final String WIFI_ONLY = "FIH_BAND_WIFI_ONLY";

	/**
	 * Config indices of failed foreground items, in config order; mFailItemIndex is the cursor
	 * into it during a retest.
	 */
	private ArrayList<Integer> mRunInForeGroundFailPositionList;
	/**
	 * Ids of failed foreground items, taken from the FAILITEM extra of the final-test result.
	 */
	private ArrayList<Integer> mRunInForeGroundFailedIDList;
	/**
	 * Ids of all foreground items in config order; a failed id's position here becomes its entry
	 * in the fail position list.
	 */
	private ArrayList<Integer> mRunInForeGroundList;

	private static final String MATCH_NAME = "matchName";

	private FQCXmlParseHandler mFqcHandler;

	public static final String GPS_INFO = "GPSInfo";

	/**
	 * Backing list of mAdapter. Rows are added or reordered only on the main thread inside
	 * mHandler, so the adapter never sees a change from the loader thread.
	 */
	private List mTestItemMap;
	private SimpleAdapter mAdapter = null;
	/**
	 * List row of the test being run or about to be launched; row 0 is the Run All row once
	 * loading ends.
	 */
	private int mIndex = 0;

	private FQCConfig mFQCConfig = null;

	public static final int COMPONENTS_MODE_AUTO = 0;
	public static final int COMPONENTS_MODE_MANUAL = 1;
	public static final int COMPONENTS_MODE_SEMI = 2;
	private PowerManager.WakeLock wl;
	/**
	 * Set from config in setDebugMode; when true it overrides the intent extras and forces debug
	 * mode on and OQC mode off.
	 */
	private static boolean ForceDebugMode = false;
	private boolean mOQCMode = false;
	private boolean mSaveLogFile = false;

	/**
	 * Each flag is true only when this activity switched that radio on, so reSetData switches off
	 * only what it enabled.
	 */
	private boolean mPreEnableBT = false;
	private boolean mPreEnableWIFI = false;
	private boolean mPreEnableGPS = false;

	/**
	 * mBeginTime is set when the automatic run starts; each auto launch passes the time since then
	 * as TEST_TIME.
	 */
	private long mBeginTime = 0;
	private long mEndTime = 0;

	/**
	 * Localized Run All title, compared with a clicked row's name to choose auto or manual mode.
	 */
	private String mRunAllItem = "";

	/**
	 * Accelerometer rotation setting saved by setOrate and written back in reSetData.
	 */
	private int mNowRate = 0;

	protected FQCConfig mConfig;

	private AutoTestController mWIFIAutoTestController;
	private AutoTestController mGPSAutoTestController;
	private AutoTestController mBTAutoTestController;

	/**
	 * Cursors into the failed foreground positions and the failed background names during a retest
	 * round.
	 */
	private int mFailItemIndex = 0;
	private int mFailRunInBackGroundItemIndex = 0;
	private boolean mISRetest = false;

	/**
	 * Count of final-test results received; the lists from the previous round are cleared only
	 * from the second round on.
	 */
	private int mReTestTimes = 0;
	/**
	 * When true, a failed retest result makes startBackGroundActivity step mFailItemIndex back so
	 * the same row runs again; it is set to true after each successful auto launch.
	 */
	private boolean mPreStartIndex = true;
	/**
	 * ADB setting saved by turnOnADB and written back by turnOffADB.
	 */
	private int mADBState = 0;

	/**
	 * Static, so it stays readable from the loader thread and outside this instance; it decides
	 * auto start, row hiding and whether clicks launch tests.
	 */
	public static boolean mDebugMode = false;

	/**
	 * Gates CheckApConfigParity; when false the check reports a match.
	 */
	private boolean FLAG_CheckApConfigParity = true;
	private int ManualRunCount = 0;
	private int AutoRunCount = 0;

	/**
	 * Created on the main thread, so every message, including those posted by the loader thread or
	 * delayed from preEnableMould, is handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			FQCLog.Logv("handleMessage");
			if (msg.what == UPDATE_ITEM) {
				if (mAdapter != null) {
					FQCLog.Logv("notifyDataSetChanged");
					Map<String, Object> item = (Map<String, Object>) msg.obj;
					// The SIM Card row is dropped on devices whose band info says they have no SIM
					// slot.
					if ("SIM Card Test".equalsIgnoreCase((String) item
							.get(MATCH_NAME))) {
						if (haveSIM()) {
							mTestItemMap.add(item);
						}

					} else {
						mTestItemMap.add(item);
					}

					// Both notifications run after each single added row, so the list grows as
					// loading goes on.
					mAdapter.notifyDataSetChanged();
					mAdapter.notifyDataSetInvalidated();
				}

			} else if (msg.what == HIDE_PROGRESS) {

				FQCLog.Logv(mTestItemMap.size() + "size");
				if (mTestItemMap.size() > 0) {
					// insure the run all test item is the first item
					Map<String, Object> mapTemp = (Map<String, Object>) mTestItemMap
							.get(mTestItemMap.size() - 1);
					FQCLog.Logv(mapTemp.get(MATCH_NAME).toString());
					// Only the last row is checked. For example, rows [A, B, Run All Test] become
					// [Run All Test, A, B], while a Run All row in any other place stays where it
					// is.
					if ("Run All Test"
							.equalsIgnoreCase(mapTemp.get(MATCH_NAME)
									.toString())) {
						mTestItemMap.remove(mapTemp);
						mTestItemMap.add(0, mapTemp);
					}

				} else {
					// An empty list means no entry matched an item name or every entry was hidden.
					Toast.makeText(FQCTestItemListActivity.this,
							"Please confirm fqc.xml is correct!",
							Toast.LENGTH_LONG).show();
				}

				mAdapter.notifyDataSetChanged();

				setProgressBarIndeterminateVisibility(false);

				// Starts the automatic run by faking a successful result. With mIndex at 0 and no
				// retest, RESULT_OK raises it to 1, so the first test after the Run All row is
				// launched.
				if (!mDebugMode) {
					mBeginTime = System.currentTimeMillis();
					FQCTestItemListActivity.this.onActivityResult(
							AUTO_TEST_MODE, RESULT_OK, null);
				}

			} else if (msg.what == DELAY_WIFI) {

				FQCLog.Logv("WIFI", "DELAY_WIFI-Begin Auto test WIFI");
				// Kept in a field so a final-test result can call setIsCanRetest(false) on it and
				// onDestroy can drop it.
				mWIFIAutoTestController = new AutoTestController(
						FQCTestItemListActivity.this, 5);

			} else if (msg.what == DELAY_SDCARD) {
				// The SD controller is not kept, so it is never stopped in unregisterListener.
				new AutoTestController(FQCTestItemListActivity.this, 2);

			} else if (msg.what == DELAY_GPS) {
				// Kept like the WIFI controller; its getGPSInfo value is also attached to every
				// later auto launch.
				mGPSAutoTestController = new AutoTestController(
						FQCTestItemListActivity.this, 6);

			} else if (msg.what == DELAY_BT) {
				mBTAutoTestController = new AutoTestController(
						FQCTestItemListActivity.this, 4);

			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// On any uncaught exception the power key and status bar are released first, so a crash
		// does not leave them locked; then the activity is finished and the process exits.
		Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.d("uncaughtException", "uncaughtException");

				MarkPowerKey.enablePowerKey();
				StatusBarManager mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
				if (mStatusBarManager != null)
					mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);

				FQCTestItemListActivity.this.finish();
				System.exit(0);
			}
		};
		// Installed as the default handler, so it also catches exceptions from the loader thread.
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);

		super.onCreate(savedInstanceState);
		// Must be requested before any content is set; initListViewData shows the spinner and
		// HIDE_PROGRESS hides it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		Log.e("Casey", "onCreate");
		// The order matters here. mDebugMode must be set before anything reads it. parseData
		// creates mFQCConfig and mFqcHandler, which the later calls use. preEnableMould sets
		// mSaveLogFile, which initLogFile reads. Handler messages from the loader thread are only
		// handled after onCreate returns, so mAdapter and mTestItemMap exist by then.
		setDebugMode(getIntent());
		initTitle();
		initWindow();
		setPower();
		parseData();
		asyncLoadingAdapter();

		preEnableMould();
		initLogFile();
		setOrate();

		// Stores the prior ADB value before enabling it, so onDestroy can restore it.
		turnOnADB();

		// Locked again in onResume and released in onPause, onDestroy and the crash handler.
		MarkPowerKey.disablePowerKey();

		initLayoutResourceHelper();

		initListViewData();
		// Counts this start as a manual round in debug mode or as an auto round otherwise.
		saveRunRounds();

		// A mismatch between system and config properties closes the screen. finish only schedules
		// the close, so the statements below still run.
		if (!CheckApConfigParity()) {
			Toast.makeText(this, R.string.config_parity_error,
					Toast.LENGTH_LONG).show();
			FQCTestItemListActivity.this.finish();
		}

		// In auto mode each start empties the items table, so rows from an earlier run are gone
		// before tests write new ones.
		if (!mDebugMode) {
			try {
				FQCProvider.FQCSQLiteHelper sh = new FQCProvider.FQCSQLiteHelper(FQCTestItemListActivity.this);
				SQLiteDatabase db = sh.getWritableDatabase();
				db.delete("items", null, null);
				sh.close();
			} catch (Exception e) {
				Log.d(TAG,e.getMessage());
			}
		}

	}

	// Save test rounds to /data/data/com.melrolia.fqc/Round_log.txt
	public void saveRunRounds() {
		// Initial Manual and Auto running rounds
		ManualRunCount = SystemProperties.getInt(
				"persist.sys.ManualRunCount", 0);
		AutoRunCount = SystemProperties.getInt(
				"persist.sys.AutoRunCount", 0);

		File file = new File(FQC_log);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Example: with stored counts Manual 2 and Auto 5, an auto start writes Auto 6, and the
		// file reads "Manual Test Rounds:2", "Auto Test Rounds:6", "Total Rounds:8", the last line
		// with no line break.
		if (mDebugMode) {
			// //Manual Running Rounds
			ManualRunCount++;
			SystemProperties.set("persist.sys.ManualRunCount",
					String.valueOf(ManualRunCount));

		} else {
			// //Auto Running Rounds
			AutoRunCount++;
			SystemProperties.set("persist.sys.AutoRunCount",
					String.valueOf(AutoRunCount));
		}

		String ManualRounds = "Manual Test Rounds:"
				+ String.valueOf(ManualRunCount) + "\r\n";
		String AutoRounds = "Auto Test Rounds:" + String.valueOf(AutoRunCount)
				+ "\r\n";
		String TotalRounds = "Total Rounds:"
				+ String.valueOf(AutoRunCount + ManualRunCount);

		LogHelper.w(TAG, "persist.sys.AutoRunCount="
				+ String.valueOf(AutoRunCount));
		LogHelper.w(TAG, "persist.sys.ManualRunCount="
				+ String.valueOf(ManualRunCount));
		LogHelper.w(TAG, "persist.sys.ManualRunCount="
				+ String.valueOf(ManualRunCount));

		try {
			// Opened without append, so the three lines replace the file's content.
			FileOutputStream out = new FileOutputStream(file);
			out.write(ManualRounds.getBytes("UTF-8"));
			out.write(AutoRounds.getBytes("UTF-8"));
			out.write(TotalRounds.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If reading the setting throws, nothing is written and mADBState stays 0, which turnOffADB
	 * later writes back.
	 */
	private void turnOnADB() {
		try {
			mADBState = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.ADB_ENABLED);
			FQCLog.Logv("mADBState=" + mADBState);
			Settings.Secure.putInt(getContentResolver(),
					Settings.Secure.ADB_ENABLED, 1);
		} catch (Exception e) {

		}
	}

	/**
	 * Picks the layout mapping from the configured device test mode and publishes the helper on
	 * the application object; any failure falls back to the TEST_MODE_OTHER mapping.
	 */
	private void initLayoutResourceHelper() {
		LayoutResourceHelper mLayoutResourceHelper = new LayoutResourceHelper(
				this);
		try {
			mConfig = new DataBaseConfig(this);
			String TestMode = mConfig
					.getConfigDataString("fqcsetting_TestModeConfig_Device");
			FQCLog.Logv(TAG, "initLayoutResourceHelper TestMode=" + TestMode);
			LayoutResourceHelper
					.setCurrentLayoutMappingClassByTestMode(TestMode);
			FQCApplication mFQCApplication = (FQCApplication) this
					.getApplicationContext();
			mFQCApplication.currentLayoutResourceHelper = mLayoutResourceHelper;
		} catch (Exception e) {
			FQCLog.Logv(TAG, "initLayoutResourceHelper Fail=" + e.toString());
			LayoutResourceHelper
					.setCurrentLayoutMappingClassByTestMode("TEST_MODE_OTHER");
		}

	}

	/**
	 * Writes back the value saved in turnOnADB; errors are ignored.
	 */
	private void turnOffADB() {
		try {
			Settings.Secure.putInt(getContentResolver(),
					Settings.Secure.ADB_ENABLED, mADBState);
		} catch (Exception e) {

		}
	}

	/**
	 * Saves the rotation setting and sets it to 0; if reading fails, the saved value stays 0.
	 */
	private void setOrate() {
		try {
			mNowRate = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
			Settings.System.putInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
		} catch (Exception e) {

		}
	}

	/**
	 * The config flag wins over the intent. Without it, the debug_on and oqc_on extras decide,
	 * each false when absent.
	 */
	private void setDebugMode(Intent intent) {
		try {
			mConfig = new DataBaseConfig(this);
			ForceDebugMode = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_ForceDebugMode");
		} catch (Exception e) {
			ForceDebugMode = false;
		}

		if (ForceDebugMode) {
			mDebugMode = true;
			mOQCMode = false;
			Log.i("FQC quinn",
					"FQCBroadcastReceiver onReceive ForceDebugMode=true");
		} else {
			mDebugMode = intent.getBooleanExtra("debug_on", false);
			mOQCMode = intent.getBooleanExtra("oqc_on", false);
			FQCLog.Logv("mDebugMode=" + mDebugMode);
		}

	}

	/**
	 * Any old log is removed on every start, and a new one is created only when the config asks
	 * for saved logs.
	 */
	private void initLogFile() {

		mFQCConfig.removeLog();

		if (mSaveLogFile) {
			mFQCConfig.createLogFile();
		}

	}

	/**
	 * For each radio with a PreEnable config flag, records whether it was off before switching it
	 * on. In auto mode it also raises volumes and starts the background test controllers.
	 */
	private void preEnableMould() {

		mSaveLogFile = mFQCConfig
				.getConfigFunctionEnable("fqcsetting_FCI_SaveLogFile");
		BluetoothAdapter mBluetoothAdapter;
		FQCLog.Logv("preEnableMould");
		if (mFQCConfig
				.getConfigFunctionEnable("fqcsetting_ShowBluetoothTest_PreEnable")) {
			FQCLog.LogBT("preEnableMould BT");
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				if (!mBluetoothAdapter.isEnabled()) {
					// Setting the flag only when the adapter was off keeps reSetData from
					// disabling Bluetooth the user had on.
					mPreEnableBT = true;
					mBluetoothAdapter.enable();

				} else {
					mPreEnableBT = false;
				}
			}

		}

		if (mFQCConfig
				.getConfigFunctionEnable("fqcsetting_ShowWifiTest_PreEnable")) {
			FQCLog.LogWIFI("preEnableMould Wifi");
			WifiManager wifiManager = (WifiManager) FQCTestItemListActivity.this
					.getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				mPreEnableWIFI = false;
			} else {
				mPreEnableWIFI = true;
				wifiManager.setWifiEnabled(true);
				FQCLog.LogWIFI("wifiManager.setWifiEnabled(true)");
			}
		}

		if (mFQCConfig
				.getConfigFunctionEnable("fqcsetting_ShowGPSTest_PreEnable")) {
			FQCLog.LogGPS("preEnableMould GPS");
			if (Settings.Secure.isLocationProviderEnabled(
					FQCTestItemListActivity.this.getContentResolver(),
					LocationManager.GPS_PROVIDER)) {

				mPreEnableGPS = false;

			} else {
				mPreEnableGPS = true;

				Settings.Secure.setLocationProviderEnabled(
						FQCTestItemListActivity.this.getContentResolver(),
						LocationManager.GPS_PROVIDER, true);

			}
		}
		// Only the automatic run raises volumes and starts background controllers; debug runs
		// leave them alone.
		if (!mDebugMode) {
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			try {
				// Each stream is set to its own maximum; a failure on one stream skips the streams
				// after it.
				audioManager
						.setStreamVolume(
								AudioManager.STREAM_SYSTEM,
								audioManager
										.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager
						.setStreamVolume(
								AudioManager.STREAM_RING,
								audioManager
										.getStreamMaxVolume(AudioManager.STREAM_RING),
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager
						.setStreamVolume(
								AudioManager.STREAM_VOICE_CALL,
								audioManager
										.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				audioManager
						.setStreamVolume(
								AudioManager.STREAM_SYSTEM_ENFORCED,
								audioManager
										.getStreamMaxVolume(AudioManager.STREAM_SYSTEM_ENFORCED),
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} catch (Exception e) {
				FQCLog.Loge("setStreamVolume" + e.getMessage());
			}
			// use linkedmap for ordered map

			LinkedHashMap<String, String> mapKey = mFqcHandler.getTestItem();
			// Keys are test activity class names from the XML, so a controller starts only for
			// tests the config lists.
			if (mapKey.containsKey("RTCActivity")) {
				new AutoTestController(this, 1);
			}

			if (mapKey.containsKey("SDTestActivity")) {
				// SD waits 30 seconds, and Bluetooth, WIFI and GPS wait 1 second. These messages
				// run on the main thread after onCreate returns, and their controllers are kept in
				// fields, except the SD one.
				mHandler.sendEmptyMessageDelayed(DELAY_SDCARD, 30 * 1000);
			}

			if (mapKey.containsKey("ShowExtendedSD")) {
				new AutoTestController(this, 7);
			}

			if (mapKey.containsKey("SIMTestActivity")) {
				// Same band check as for list rows: no SIM controller on devices with no SIM slot.
				if (haveSIM()) {
					new AutoTestController(this, 3);
				}

			}

			if (mapKey.containsKey("ShowBluetoothTest")) {
				mHandler.sendEmptyMessageDelayed(DELAY_BT, 1 * 1000);

			}

			if (mapKey.containsKey("ShowWifiTest")) {
				mHandler.sendEmptyMessageDelayed(DELAY_WIFI, 1 * 1000);

			}

			if (mapKey.containsKey("ShowGPSTest")) {
				mHandler.sendEmptyMessageDelayed(DELAY_GPS, 1 * 1000);
			}

			if (mapKey.containsKey("TouchPanelST")) {
				new AutoTestController(this, 8);
			}

			if (mapKey.containsKey("DetectCap")) {
				new AutoTestController(this, 10);
			}

			if (mapKey.containsKey("DetectSIM")) {
				new AutoTestController(this, 9);
			}

			if (mapKey.containsKey("ShowDTVTest")) {
				new AutoTestController(this, 11);
			}

		}

	}

	/**
	 * Creates the empty backing list and the adapter. Rows posted by the loader thread become
	 * visible as UPDATE_ITEM messages add them.
	 */
	private void initListViewData() {
		mRunAllItem = FQCTestItemListActivity.this.getResources().getString(
				R.string.runalltest_title);
		mTestItemMap = new ArrayList<Map<String, Object>>();

		// Each row map's ITEM_NAME value, the localized name, is shown in text1; the other keys
		// hold data used when launching.
		mAdapter = new SimpleAdapter(FQCTestItemListActivity.this,
				mTestItemMap,
				LayoutResourceHelper.getResource("fqctestitemlist"),
				new String[] { ITEM_NAME }, new int[] { android.R.id.text1 });

		this.setListAdapter(mAdapter);

		setProgressBarIndeterminateVisibility(true);

		// Typing filters rows by their shown text.
		getListView().setTextFilterEnabled(true);
	}

	/**
	 * The bright-screen wake lock is held for the whole life of the activity and released in
	 * reSetData.
	 */
	private void setPower() {
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Brightness on");
		wl.acquire();
	}

	/**
	 * Lets the menu light the screen, stay on and show over the lock screen.
	 */
	private void initWindow() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Tries the path from mFQCConfig first, then the system property or system path from
	 * getConfigFileNoCDA, and as a last step parses the fqc.xml asset with a warning toast.
	 */
	private void parseData() {
		Log.i("quinn fqc config", "parseData()");
		mFQCConfig = new DataBaseConfig(this);
		mFqcHandler = new FQCXmlParseHandler(this);
		String filePath = getConfigFile();

		FQCLog.Logv("ShowTestItemMenu filePath=" + filePath);

		File file = new File(filePath);
		if (file != null && file.exists()) {
			FQCLog.Logv("filePath2===" + filePath);
			parseXMLData(filePath, false);
		} else {
			filePath = getConfigFileNoCDA();
			file = new File(filePath);
			if (file != null && file.exists()) {
				FQCLog.Logv("filePath1===" + filePath);
				parseXMLData(filePath, false);
			} else {
				FQCLog.Logv("filePath0===" + filePath);
				Toast.makeText(FQCTestItemListActivity.this,
						FQCTestItemListActivity.this
								.getString(R.string.cda_data_exits),
						Toast.LENGTH_LONG).show();
				// With isDefault true, parseXMLData reads the asset and ignores filePath.
				parseXMLData(filePath, true);
			}
		}

	}

	/**
	 * Clicking row 0 with the Run All title starts the automatic run from the top; any other row
	 * runs alone in manual mode.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Map<String, Object> map = (Map<String, Object>) l
				.getItemAtPosition(position);
		String itemName = (String) map.get(ITEM_NAME);
		Intent intent = (Intent) map.get(MATCH_INTENT);
		// The row's stored Intent is reused, so these extras stay on it for later launches of the
		// same row.
		intent.putExtra(DEBUG_MODE, mDebugMode);
		intent.putExtra(OQC_MODE, mOQCMode);

		FQCLog.Logv("itemName=" + itemName);

		int requestCode;
		mIndex = 0;

		if (position == 0 && mRunAllItem.equalsIgnoreCase(itemName)) {
			FQCLog.Logv("Start run all test!");
			requestCode = AUTO_TEST_MODE;
			intent.putExtra(TEST_MODE, AUTO_TEST_MODE);

		} else {
			mIndex = position;
			requestCode = MANUAL_TEST_MODE;
			intent.putExtra(TEST_MODE, MANUAL_TEST_MODE);
		}

		FQCLog.Logv("GPS_INFO!!");

		boolean launchit = false;
		// Clicks launch only in debug mode; in auto mode the run is driven from onActivityResult.
		if (mDebugMode) {
			launchit = true;
		}
		if (launchit) {
			try {
				startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				Toast.makeText(
						FQCTestItemListActivity.this,
						"Please implement:"
								+ intent.getComponent().getShortClassName(),
						Toast.LENGTH_LONG).show();
				FQCLog.Loge("StartActivity Failed:" + intent.getComponent()
						+ e.getMessage());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == MANUAL_TEST_MODE) {

			FQCLog.Logv("MANUAL_TEST_MODE:mIndex=" + mIndex + "resultCode="
					+ resultCode);
			// A cancelled manual test is started again at once; any other result returns to the
			// list.
			if (resultCode == RESULT_CANCELED && mIndex < getListView().getCount()) {

				Map<String, Object> map = (Map<String, Object>) getListView()
						.getItemAtPosition(mIndex);
				Intent intent = (Intent) map.get(MATCH_INTENT);
				try {
					intent.putExtra(TEST_MODE, MANUAL_TEST_MODE);
					startActivityForResult(intent, requestCode);
				} catch (Exception e) {
					Toast.makeText(
							FQCTestItemListActivity.this,
							"Please implement:"
									+ intent.getComponent().getShortClassName(),
							Toast.LENGTH_LONG).show();
					FQCLog.Loge("StartActivity Failed:" + intent.getComponent()
							+ e.getMessage());
				}
			}

			// RESULT_QUIT returns before super.onActivityResult is called.
			if (resultCode == FCI.RESULT_QUIT) {
				return;
			}
		} else if (requestCode == AUTO_TEST_MODE) {

			FQCLog.Logv("Morgan", "requestCode == AUTO_TEST_MODE");

			// RESULT_QUIT ends the whole run and closes this screen unless in debug mode.
			// RESULT_FIRST_USER only returns.
			if (resultCode == FCI.RESULT_QUIT) {

				if (!mDebugMode) {
					FQCTestItemListActivity.this.finish();
				}

				return;
			}
			if (resultCode == RESULT_FIRST_USER) {
				return;
			}
			// RESULT_FINALTEST begins a retest round. data must be non-null and carry extras, and its "FCI"
			// flag decides whether failed items are rerun at all.
			if (resultCode == FCI.RESULT_FINALTEST) {

				// data must carry extras here; the "FCI" flag decides whether failed items run
				// again.
				mReTestTimes++;
				mISRetest = data.getExtras().getBoolean("FCI");

				// Controllers are told not to retest on their own before the failed items are
				// replayed.
				if (mGPSAutoTestController != null) {
					mGPSAutoTestController.setIsCanRetest(false);
				}

				if (mWIFIAutoTestController != null) {
					mWIFIAutoTestController.setIsCanRetest(false);
				}

				if (mBTAutoTestController != null) {
					mBTAutoTestController.setIsCanRetest(false);
				}

				if (mISRetest) {

					// Rebuilt on every round; from the second round the cursors and old lists are
					// also reset so the previous round's failures are not replayed.
					mRunInForeGroundFailPositionList = new ArrayList<Integer>();

					if (mReTestTimes > 1) {

						FQCLog.Logv("Morgan", "mReTestTimes > 1");

						mFailItemIndex = 0;
						mFailRunInBackGroundItemIndex = 0;
						if (mRunInForeGroundFailedIDList != null) {
							mRunInForeGroundFailedIDList.clear();
						}
						mRunInForeGroundFailPositionList.clear();
						if (mArraylist != null) {
							mArraylist.clear();
						}
					}

					mRunInForeGroundList = mFQCConfig
							.getRunInForeGroundItemsId();

					mRunInForeGroundFailedIDList = data
							.getIntegerArrayListExtra("FAILITEM");

					FQCLog.Logv("Morgan", "mRunInForGroundList.size()="
							+ mRunInForeGroundList.size() + ";"
							+ mRunInForeGroundFailedIDList.size());

					// Example: foreground ids [10, 20, 30] with failed ids [30, 10] give positions
					// [0, 2]. An id repeated in the failed list adds its position twice.
					for (int i = 0; i < mRunInForeGroundList.size(); i++) {

						for (int j = 0; j < mRunInForeGroundFailedIDList.size(); j++) {

							if (mRunInForeGroundList.get(i).equals(
									mRunInForeGroundFailedIDList.get(j))) {

								mRunInForeGroundFailPositionList.add(i);

							}

						}
					}

					// Names of background items that failed; each controller below restarts only
					// when its item's config name is in this list.
					mArraylist = mFQCConfig.getRunInBackGroundFailItemsName();

					LinkedHashMap<String, String> mapKey = mFqcHandler
							.getTestItem();
					if (mapKey.containsKey("RTCActivity")
							&& mArraylist.contains(mapKey.get("RTCActivity"))) {
						new AutoTestController(this, 1);
					}

					// The retest restarts controllers without delay, unlike the timed first start.
					if (mapKey.containsKey("SDTestActivity")
							&& mArraylist.contains(mapKey
									.get("SDTestActivity"))) {
						mHandler.sendEmptyMessage(DELAY_SDCARD);
					}

					if (mapKey.containsKey("ShowExtendedSD")
							&& mArraylist.contains(mapKey
									.get("ShowExtendedSD"))) {
						new AutoTestController(this, 7);
					}

					if (mapKey.containsKey("SIMTestActivity") && haveSIM()
							&& mArraylist.contains(mapKey.get("SIMTestActivity"))) {

						new AutoTestController(this, 3);

					}

					if (mapKey.containsKey("ShowBluetoothTest")
							&& mArraylist.contains(mapKey
									.get("ShowBluetoothTest"))) {
						mHandler.sendEmptyMessage(DELAY_BT);

					}

					if (mapKey.containsKey("ShowWifiTest")
							&& mArraylist.contains(mapKey.get("ShowWifiTest"))) {
						mHandler.sendEmptyMessage(DELAY_WIFI);

					}

					if (mapKey.containsKey("ShowGPSTest")
							&& mArraylist.contains(mapKey.get("ShowGPSTest"))) {
						mHandler.sendEmptyMessage(DELAY_GPS);
					}

					if (mapKey.containsKey("TouchPanelST")
							&& mArraylist.contains(mapKey.get("TouchPanelST"))) {
						new AutoTestController(this, 8);
					}

					if (mapKey.containsKey("DetectCap")
							&& mArraylist.contains(mapKey.get("DetectCap"))) {
						new AutoTestController(this, 10);
					}

					if (mapKey.containsKey("DetectSIM")
							&& mArraylist.contains(mapKey.get("DetectSIM"))) {
						new AutoTestController(this, 9);
					}

					if (mapKey.containsKey("ShowDTVTest")
							&& mArraylist.contains(mapKey.get("ShowDTVTest"))) {
						new AutoTestController(this, 11);
					}

					FQCLog.Logv("Morgan",
							"Has failed item in the foreground"
									+ mRunInForeGroundFailPositionList.size()
									+ ";" + mISRetest + ";" + mFailItemIndex
									+ ";" + mReTestTimes);

					// isFirst is true, so this sets mIndex to the first failed row without
					// stepping back.
					if (startBackGroundActivity(requestCode, true, true)) {
						return;
					}
				}
			}

			// During a retest, the result of the row just run picks the next row through
			// startBackGroundActivity: RESULT_OK moves on, RESULT_CANCELED repeats.
			if (mISRetest) {
				if (resultCode == RESULT_OK) {
					if (startBackGroundActivity(requestCode, true, false)) {
						return;
					}

				} else if (resultCode == RESULT_CANCELED) {

					if (startBackGroundActivity(requestCode, false, false)) {
						return;
					}

				}

			} else {
				// In the normal run only RESULT_OK advances, so a cancelled test is launched again
				// at the same row.
				if (resultCode == RESULT_OK) {
					mIndex++;
				}
			}

			// When the next row is the FCI item, ShowBackgroundTests is launched in its place. A
			// RESULT_SHOW_BACKGROUND result skips this, so the FCI row itself is launched below.
			if (mIndex < getListView().getCount()) {
				// background test items are run from ShowBackgroundTests at the FCI item
				String fciName = FQCItemInformation.FCI.getItemName();
				String mthName = (String) ((Map<String, Object>) getListView()
						.getItemAtPosition(mIndex)).get(MATCH_NAME);
				Log.d("fciName", mthName + ":" + fciName);
				if (fciName.equals(mthName) && resultCode != ShowBackgroundTests.RESULT_SHOW_BACKGROUND) {

					Intent intent = new Intent();
					intent.setClassName(getPackageName(), getPackageName()
							+ ".activity.ShowBackgroundTests");
					startActivityForResult(intent, requestCode);

					return;
				}

			}

			FQCLog.Logv("AUTO_TEST_MODE:mIndex=" + mIndex + "resultCode="
					+ resultCode);
			FQCLog.Logv("AUTO_TEST_MODE:mIndex=" + mIndex
					+ "getListView().getCount()=" + getListView().getCount());
			// Past the last row nothing is launched and the run ends on the list.
			if (mIndex < getListView().getCount()) {
				mEndTime = System.currentTimeMillis();
				// Example: with mBeginTime 1000 and now 61000, TEST_TIME is 60000 ms.
				long totaltime = mEndTime - mBeginTime;
				Map<String, Object> map = (Map<String, Object>) getListView()
						.getItemAtPosition(mIndex);
				Intent intent = (Intent) map.get(MATCH_INTENT);
				try {
					intent.putExtra(DEBUG_MODE, mDebugMode);
					intent.putExtra(OQC_MODE, mOQCMode);
					intent.putExtra(TEST_MODE, AUTO_TEST_MODE);
					intent.putExtra(TEST_TIME, totaltime);
					intent.putExtra(RETEST_TIMES, mReTestTimes);
					if (mGPSAutoTestController != null) {
						intent.putExtra(GPS_INFO, mGPSAutoTestController.getGPSInfo());
					}
					startActivityForResult(intent, requestCode);
					// After a successful launch, a failed result from this test makes the next
					// startBackGroundActivity call step back and repeat it.
					mPreStartIndex = true;
				} catch (Exception e) {
					Toast.makeText(
							FQCTestItemListActivity.this,
							"Please implement:"
									+ intent.getComponent().getShortClassName(),
							Toast.LENGTH_LONG).show();
					FQCLog.Loge("StartActivity Failed:" + intent.getComponent()
							+ e.getMessage());
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses the next row for a retest by setting mIndex. Failed foreground rows come first, then
	 * failed background names, which send mIndex to the last row. It returns false on every path,
	 * so the caller goes on to the FCI check and the launch with this mIndex.
	 */
	private boolean startBackGroundActivity(int requestCode,
			boolean isResultOK, boolean isFirst) {

		// A failed result after a launch moves the cursor back one. Example: with positions [0, 2]
		// and the cursor at 1 after row 1 ran, a cancel sets it to 0, so row 1 runs again.
		if (mPreStartIndex && !isFirst && !isResultOK) {

			mFailItemIndex--;

			FQCLog.Logv("Morgan", "mFailItemIndex --" + mFailItemIndex);

		}

		if (mFailItemIndex < mRunInForeGroundFailPositionList.size()) {

			// The stored config index plus one is the list row: positions [0, 2] give rows 1 and
			// then 3.
			mIndex = mRunInForeGroundFailPositionList.get(mFailItemIndex) + 1;

			FQCLog.Logv("Morgan",
					"mIndex;;;;;mFailItemIndex < arrayList.size():mIndex"
							+ mIndex);

			mFailItemIndex++;

		} else {

			if (mArraylist != null) {

				FQCLog.Logv("Morgan",
						"=========mArraylist.size======" + mArraylist.size());

				// A failed background result steps back one name, so the same background item is
				// tried again.
				if (!isResultOK && !isFirst) {

					mFailRunInBackGroundItemIndex--;

					FQCLog.Logv("Morgan", "mFailRunInBackGroundItemIndex --"
							+ mFailRunInBackGroundItemIndex);

				}

				if (mFailRunInBackGroundItemIndex < mArraylist.size()) {

					FQCLog.Loge("Morgan", "mRunInBackGroundItemTest"
							+ mRunInBackGroundItemTest.size() + ";"
							+ mFailRunInBackGroundItemIndex);

					FQCLog.Logv("Morgan",
							mArraylist.get(mFailRunInBackGroundItemIndex));
					// Only a name the loader stored as a background item advances the cursor.
					// Example: with one failed foreground position [0] and names [X], the first
					// call sets row 1, and the next OK result moves to X and to the last row.
					if (mRunInBackGroundItemTest.containsKey(mArraylist
							.get(mFailRunInBackGroundItemIndex))) {
						FQCLog.Logv("Morgan", "start run in background test items");
						mFailRunInBackGroundItemIndex++;
						mPreStartIndex = false;
						// Every branch here sends mIndex to the last list row, which still goes
						// through the FCI check before launch.
						mIndex = (getListView().getCount()) - 1;

					} else {

						FQCLog.Loge("Morgan", "arraylist == null");

						mIndex = (getListView().getCount()) - 1;

					}

				} else {

					FQCLog.Loge("Morgan", "mFailItemIndex ====== arrayList.size())");

					mIndex = (getListView().getCount()) - 1;
				}
			} else {

				FQCLog.Loge("Morgan", "mFailItemIndex ====== arrayList.size())");
				mIndex = (getListView().getCount()) - 1;
			}

		}
		return false;
	}

	/**
	 * True when the top activity of the newest running task belongs to this package, meaning a
	 * test screen of this app is in front.
	 */
	private boolean isTopProcess() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getPackageName().equals("com.melrolia.fqc");
	}

	/**
	 * Restores device state first, then drops controllers and lists, and finally unlocks the power
	 * key and status bar before the system teardown.
	 */
	@Override
	protected void onDestroy() {
		reSetData();
		unregisterListener();
		clearData();

		MarkPowerKey.enablePowerKey();
		StatusBarManager mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
		if (mStatusBarManager != null)
			mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);

		super.onDestroy();
	}

	private void reSetData() {

		// Releases the wake lock taken in setPower; onCreate must have run setPower first.
		wl.release();

		// Each radio is switched off only if preEnableMould switched it on.
		if (mPreEnableBT) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.disable();
			}
		}
		if (mPreEnableGPS) {
			Settings.Secure.setLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER, false);
		}

		if (mPreEnableWIFI) {
			WifiManager wifiManager = (WifiManager) FQCTestItemListActivity.this
					.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);
		}

		// Writes back the rotation value saved by setOrate.
		Settings.System.putInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, mNowRate);

		turnOffADB();
		if (mFqcHandler != null) {
			mFqcHandler.clearFQCConfigData();
		}

	}

	/**
	 * Only the GPS controller gets a stop call; the WIFI and Bluetooth controllers are just
	 * dropped.
	 */
	private void unregisterListener() {

		if (mGPSAutoTestController != null) {
			mGPSAutoTestController.stopWifiEvent();
			mGPSAutoTestController = null;
		}

		if (mWIFIAutoTestController != null) {

			mWIFIAutoTestController = null;
		}

		if (mBTAutoTestController != null) {

			mBTAutoTestController = null;
		}
	}

	/**
	 * Empties and nulls the retest lists and the background map; the loader thread keeps its own
	 * reference to the map.
	 */
	private void clearData() {
		if (mRunInForeGroundFailedIDList != null) {
			mRunInForeGroundFailedIDList.clear();
			mRunInForeGroundFailedIDList = null;
		}
		if (mRunInForeGroundList != null) {
			mRunInForeGroundList.clear();
			mRunInForeGroundList = null;
		}
		if (mRunInForeGroundFailPositionList != null) {
			mRunInForeGroundFailPositionList.clear();
			mRunInForeGroundFailPositionList = null;
		}

		if (mArraylist != null) {
			mArraylist.clear();
			mArraylist = null;
		}
		if (mRunInBackGroundItemTest != null) {
			mRunInBackGroundItemTest.clear();
			mRunInBackGroundItemTest = null;
		}
	}

	/**
	 * Feeds the chosen XML into mFqcHandler, which collects the entries later read through
	 * getTestItem. Parse errors are logged, and entries read before the error remain.
	 */
	private void parseXMLData(String path, boolean isDefault) {
		FQCLog.Logv("FQC--reading");
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// the handler reads each element's localName, which only a namespace-aware parser fills
		spf.setNamespaceAware(true);
		// do not resolve external entities in the config file
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			FQCLog.Logv("setFeature" + e.getMessage());
		}
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			FQCLog.Logv("ParserConfigurationException" + e.getMessage());
		} catch (SAXException e) {
			FQCLog.Logv("SAXException" + e.getMessage());
		}
		XMLReader xr = null;
		try {
			xr = sp.getXMLReader();
		} catch (SAXException e) {
			FQCLog.Logv("SAXException" + e.getMessage());
		}
		// mFqcHandler was built in parseData before this is called.
		xr.setContentHandler(mFqcHandler);

		InputStream inputStream = null;
		try {
			// isDefault selects the bundled asset; otherwise path is opened as a file.
			if (isDefault) {
				FQCLog.Logv("show asset file config");
				inputStream = getAssets().open("fqc.xml");
			} else {
				FQCLog.Logv("show CDA file config");
				File file = new File(path);
				inputStream = new FileInputStream(file);
			}

		} catch (IOException e) {
			FQCLog.Logv("" + e.getMessage());
		}
		// a config that exists but cannot be opened leaves the list empty
		if (inputStream == null) {
			return;
		}

		try {
			// Parses with the same handler set above, so results land in mFqcHandler.
			sp.parse(inputStream, mFqcHandler);
		} catch (SAXException e) {
			FQCLog.Logv("SAXException" + e.getMessage());
		} catch (IOException e) {
			FQCLog.Logv("IOException" + e.getMessage());
		}
	}

	/**
	 * Builds one row per parsed entry on a worker thread and posts each to mHandler, ending with
	 * HIDE_PROGRESS once every entry has been handled.
	 */
	private void asyncLoadingAdapter() {

		// Read once on the main thread; the map is in XML order, so rows arrive in that order.
		final LinkedHashMap<String, String> mapTest = mFqcHandler.getTestItem();
		final String Packagename = FQCTestItemListActivity.this
				.getPackageName();
		// onDestroy may drop the field while this thread still fills the map
		final Map<String, Object> runInBackGroundItemTest = mRunInBackGroundItemTest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				for (Map.Entry<String, String> entry : mapTest.entrySet()) {
					Map<String, Object> testItem = new HashMap<String, Object>();
					Intent intent = new Intent();
					// The key is used as a class name inside this package's activity subpackage.
					intent.setClassName(Packagename, Packagename
							+ ".activity." + entry.getKey());

					FQCLog.Logv("Key:" + entry.getKey());

					testItem.put(MATCH_NAME, entry.getValue());

					String str = getLanguageString(entry.getValue());

					// Items flagged HideWhenTestALL are skipped only in auto mode; a null string
					// means no known item matched the name, and that entry is skipped too.
					Boolean hwta = mConfig.getConfigFunctionEnable(
							"fqcsetting_" + entry.getKey()
									+ "_HideWhenTestALL");

					if ((hwta && !mDebugMode) || str == null) {
						continue;
					}

					// getLanguageString prefixes MARKAUTO, so stripping its length leaves the
					// config name, which is the key later matched against failed background names.
					if (str.contains(MARKAUTO)) {
						String name = str
								.substring(MARKAUTO.length());
						runInBackGroundItemTest.put(name, intent);
					} else {
						testItem.put(ITEM_NAME, str);
						testItem.put(MATCH_INTENT, intent);
						Message msg = Message.obtain(mHandler, UPDATE_ITEM,
								testItem);
						mHandler.sendMessage(msg);
						// Yields after each posted row so the main thread can add rows while
						// loading goes on.
						Thread.yield();
					}
				}
				// Sent after the loop, so the Run All reorder and the auto start see every posted
				// row.
				mHandler.sendEmptyMessage(HIDE_PROGRESS);
			}
		});
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();

	}

	/**
	 * Appends the package version name to the title; if the package lookup fails, the title stays
	 * as it is.
	 */
	private void initTitle() {
		PackageManager pm = FQCTestItemListActivity.this.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(FQCTestItemListActivity.this
					.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			setTitle(FQCTestItemListActivity.this.getTitle() + " (V"
					+ pi.versionName + ")");
			FQCLog.Loge("FQCVERSION", " (V" + pi.versionName + ")");
		} catch (PackageManager.NameNotFoundException e) {
			FQCLog.Loge("initTitle NameNotFoundException" + e.getMessage());
		}

	}

	/**
	 * Returns the localized name of the first FQCItemInformation whose name matches value,
	 * ignoring case, or null if none match. In auto mode an item with getTestMode true returns
	 * MARKAUTO plus the raw value instead.
	 */
	private String getLanguageString(String value) {
		String result = null;

		Set<FQCItemInformation> FQCItemInformations = Collections
				.synchronizedSet(EnumSet.allOf(FQCItemInformation.class));
		Iterator<FQCItemInformation> it = FQCItemInformations.iterator();

		FQCLog.Logv("getLanguageString:" + value);

		while (it.hasNext()) {

			FQCItemInformation iteminfo = it.next();

			if (iteminfo.getItemName().equalsIgnoreCase(value)) {
				result = getString(iteminfo.getItemNameString());

				Log.i("FQC quinn", "FQCTestItemListActivity getLanguageString value="
						+ value + "  FQCItemInformation>.getItemName()"
						+ iteminfo.getItemName());
				if (iteminfo.getTestMode() && !mDebugMode) {
					FQCLog.Logv("Morgan", "name=" + value);
					result = MARKAUTO + value;
				}

				break;
			}
		}
		return result;
	}

	private String getConfigFile() {
		return mFQCConfig.getConfigDataPath();
	}

	/**
	 * Uses the fqc.xmlpath system property when it is set and non-empty, else the fixed system
	 * path.
	 */
	private String getConfigFileNoCDA() {

		String fqc_path = SystemProperties.get("fqc.xmlpath");
		if (fqc_path != null && !fqc_path.isEmpty()) {
			FQCLog.Logv("SystemProperties.get=" + fqc_path);
		} else {
			FQCLog.Logv("FQC_NoCDA:path=" + TI_FQC_PATH);
			fqc_path = TI_FQC_PATH;
		}
		return fqc_path;
	}

	public List getTestItemMap() {
		return mTestItemMap;
	}

	/**
	 * Returns false only when the first line of the band info file equals WIFI_ONLY, ignoring
	 * case; an unreadable file counts as having a SIM.
	 */
	private boolean haveSIM() {
		boolean flag = true;
		if (WIFI_ONLY.equalsIgnoreCase(getBandInfo())) {
			flag = false;
			FQCLog.Logv("haveSIM false");
		} else {
			FQCLog.Logv("haveSIM true");
		}
		return flag;
	}

	/**
	 * Reads only the first line and closes the reader even when the read fails; any error gives
	 * null.
	 */
	private String getBandInfo() {
		String basebandStr;
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					"/proc/bandinfo"), 256);
			try {
				basebandStr = bufferedReader.readLine();
			} finally {
				bufferedReader.close();
			}
			FQCLog.Logv("getBandInfo basebandStr=" + basebandStr);
		} catch (Exception e) {
			FQCLog.Logv("getBandInfo null");
			basebandStr = null;
		}
		return basebandStr;
	}

	/**
	 * Releases the power key and status bar only when another app is in front, so moving to one of
	 * this app's own test screens keeps them locked.
	 */
	@Override
	protected void onPause() {
		if (!isTopProcess()) {
			MarkPowerKey.enablePowerKey();
			StatusBarManager mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
			if (mStatusBarManager != null)
				mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
		}
		super.onPause();
	}

	/**
	 * Locks the power key again and blocks status bar expansion each time the menu returns to the
	 * front.
	 */
	@Override
	protected void onResume() {

		// Disable the power key and status bar expansion again
		MarkPowerKey.disablePowerKey();
		StatusBarManager mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
		if (mStatusBarManager != null) {
			int flags = StatusBarManager.DISABLE_NONE;
			flags |= StatusBarManager.DISABLE_EXPAND;

			mStatusBarManager.disable(flags);
		}

		super.onResume();

	}

	@Override
	public void onBackPressed() {
		// In OQC mode Back opens the result dialog instead of leaving.
		if (mOQCMode) {
			showDialog(1, null);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The id is ignored, and the same result dialog is always built. A result of AUTO_TEST_PASS closes
		// this screen, and any other value only dismisses dialog 1.
		return new FQCTestResultDialog(FQCTestItemListActivity.this, mOQCMode,
				new FQCTestResultDialog.OnResultListener() {

					@Override
					public void onSaveTestResult(int result) {
						if (result == TestMode.AUTO_TEST_PASS) {
							FQCTestItemListActivity.this.finish();
						} else {
							try {
								dismissDialog(1);
							} catch (Exception e) {
								FQCLog.Loge("Dialog exception" + e.getMessage());
							}
						}

					}
				});
	}

	/**
	 * Compares each system property the application collected with its config value. Each mismatch
	 * is logged and shown in a toast, and any mismatch makes the result false; an exception gives
	 * true.
	 */
	public boolean CheckApConfigParity() {
		boolean ApConfigParity = true;
		if (FLAG_CheckApConfigParity) {
			try {
				FQCApplication mFQCApplication = (FQCApplication) this
						.getApplicationContext();
				for (FQCSystemProperty thisFqcSystemProperty : mFQCApplication.FQCSystemPropertyList) {
					if (thisFqcSystemProperty.getPropertyParity()) {
						LogHelper.i(TAG, "CheckApConfigParity Match- Path="
								+ thisFqcSystemProperty.getSystemPropertyPath()
								+ " Sys="
								+ thisFqcSystemProperty
										.getSystemPropertyValueSys() + " | Cfg="
								+ thisFqcSystemProperty
										.getSystemPropertyValueCfg());
					} else {
						LogHelper.i(TAG,
								"CheckApConfigParity Not Match- Path="
										+ thisFqcSystemProperty
												.getSystemPropertyPath()
										+ " Sys="
										+ thisFqcSystemProperty
												.getSystemPropertyValueSys()
										+ " | Cfg="
										+ thisFqcSystemProperty
												.getSystemPropertyValueCfg());
						Toast.makeText(
								FQCTestItemListActivity.this,
								(getText(R.string.config_parity_erroritem) + thisFqcSystemProperty
										.getSystemPropertyPath()
										+ "\nWhere System="
										+ thisFqcSystemProperty
												.getSystemPropertyValueSys()
										+ "\nConfig="
										+ thisFqcSystemProperty
												.getSystemPropertyValueCfg()),
								Toast.LENGTH_LONG).show();
						ApConfigParity = false;
					}
				}
			} catch (Exception e) {
				ApConfigParity = true;
				LogHelper.w(TAG, "CheckApConfigParity FAIL=" + e.toString());
				e.printStackTrace();
			}
			LogHelper.w(TAG, "CheckApConfigParity Result=" + ApConfigParity);
		}
		return ApConfigParity;
	}
}
