/*
 * Builds a device-information screen from a preference layout: onCreate loads the layout and init
 * fills it in. For each of 32 rows, a config flag stored in state decides whether the row is kept
 * and given a summary or removed from the screen. Most values are the first line of a file, chosen
 * by a selector constant through getProcLocation; init sets the matching path field from config
 * just before the read, so that field must be set first. Other values come from system properties,
 * Build, TelephonyManager, reflection, package info, a broadcast round trip or an external
 * command.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BasePreferenceActivity;
import com.melrolia.fqc.utility.FQCFileCat;
import com.melrolia.fqc.utility.FQCLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Extends BasePreferenceActivity, which supplies mConfig for every enable flag and path lookup,
 * and whose getTestElapsedTime and getTestMode are overridden at the end.
 */
public class DeviceInfoActivity extends BasePreferenceActivity {
	/**
	 * Static so every reader can return it on failure; it holds the empty string until init copies
	 * the resource text in as its very first step.
	 */
	private static String mUnavailable = "";
	/**
	 * Selector ids passed to getDeviceInfo and mapped to a path by getProcLocation; they only need
	 * to differ from each other and are not indexes into state.
	 */
	private static final int DEV_MODEL = 0;
	private static final int BASE_BAND = 1;
	private static final int EMMC_INFO = 2;
	private static final int DRAM_INFO = 3;
	private static final int NAND_INFO = 4;
	private static final int BASEBANDPATH = 5;
	private static final int ORIGHWIDPATH = 6;
	private static final int HWINFOPATH = 7;
	private static final int TRACKID = 8;
	private static final int LCMID = 9;
	private static final int WFFVPATH = 10;
	private static final int BTFVPATH = 11;
	private static final int CPUPATH = 12;
	private static final int CPUSTPATH = 13;
	private static final int CPUSVPATH = 14;
	private static final int BFVPATH = 15;
	private static final int MAIN_CAMERA = 16;
	private static final int VGA_CAMERA = 17;
	private static final int MEID_INFO = 18;
	private static final int CFVPATH = 19;
	private static final int HDD_INSERT_PATH = 20;
	private static final int HDD_MODEL_PATH = 21;
	private static final int HDD_CAPA_PATH = 22;
	private static final int HDD_CAPA_GIB_PATH = 23;
	private static final int HDD_SN_PATH = 24;
	private static final int HDD_FW_PATH = 25;
	private static final int FELICA_PATH = 26;

	/**
	 * Fixed answers handed back by getTestMode and getTestElapsedTime.
	 */
	private static final int COMPONENTS_MODE = 1;
	private static final int COST_TIME = 10000;

	private static final String DISPLAY_VERSION = "ro.build.version.incremental";

	private static final String KEY_LINUXKERNELVERSION = "LinuxKernelVersion";
	private static final String KEY_BUILDVERSION = "BuildVersion";
	private static final String KEY_DEVICESWVERSION = "DeviceSWVersion";
	private static final String KEY_MODELNAME = "ModelName";
	private static final String KEY_BASEBANDVERSION = "BaseBandVersion";
	private static final String KEY_HWBASEBANDVERSION = "HWBasebandVersion";
	private static final String KEY_CELLPHONEVERSION = "CellphoneVersion";
	private static final String KEY_FLASHVERSION = "FlashVersion";
	private static final String KEY_TOUCHSCREENFIRMWAREVERSION = "TouchScreenFirmwareVersion";
	private static final String KEY_IMEI = "IMEI";
	private static final String KEY_MEID = "MEID";
	private static final String KEY_NVITEM8039 = "NVITEM8039";
	private static final String KEY_NVITEM80391 = "NVITEM80391";
	private static final String KEY_DRAMVERSION = "DramVersion";
	private static final String KEY_EMMCVERSION = "EmmcVersion";
	private static final String KEY_PRODUCTID = "ProductId";
	private static final String KEY_WIFIFVID = "WiFiFirmwareVersionId";
	private static final String KEY_BTFVID = "BTFirmwareVersionId";
	private static final String KEY_CPUID = "CPUId";
	private static final String KEY_CPUSTID = "CPUSecureTypeId";
	private static final String KEY_CPUSRID = "CPUSecureRevisionId";
	private static final String KEY_BFVID = "BatteryFirmwareVersionId";
	private static final String KEY_LCMID = "LCMId";
	private static final String KEY_MAIN_CAMERA = "MainVendor";
	private static final String KEY_VGA_CAMERA = "FrontVendor";
	private static final String KEY_CFVID = "CameraFirmwareVersionId";
	private static final String KEY_SKU_ID = "SKUID";
	private static final String KEY_SKU_NAME = "SKUNAME";
	private static final String KEY_FQCVERSION = "FQCVersion";
	private static final String KEY_SD_CAP = "sdcardcap";
	private static final String KEY_HDDID = "HDDinfoId";
	private static final String KEY_FELICAID = "FelicaId";
	/**
	 * Action of the reply broadcast whose SDCARD_TEST_RESULT extra replaces the SD capacity
	 * summary.
	 */
	private static final String STORGE_SDCARD_TEST_RESULT_ACTION = "android.intent.action.STORGE_SDCARD_TEST_RESULT";
	private static final String SDCARD_TEST_RESULT = "sdcard_test_result";
	private static final String DEFULT_SDCARD_PATH = "/mnt/sdcard/";

	private TelephonyManager TM;
	private Preference LinuxKernel = null;
	private Preference BuildVersion = null;
	private Preference DeviceSWVersion = null;
	private Preference DeviceModel = null;
	private Preference BaseBandVersion = null;
	private Preference HWBaseBandVersion = null;
	private Preference CellphoneVersion = null;
	private Preference NandVersion = null;
	private Preference DramVersion = null;
	private Preference EmmcVersion = null;
	private Preference ProductId = null;
	private Preference TouchScreenFirmwareVersion = null;
	private Preference IMEI = null;
	private Preference MEID = null;
	private Preference NVITEM8039 = null;
	private Preference NVITEM80391 = null;
	private Preference WIFIFV = null;
	private Preference BTFV = null;
	private Preference CPU = null;
	private Preference CPUST = null;
	private Preference CPUSR = null;
	private Preference BFV = null;
	private Preference LCM = null;
	private Preference FQCVERSION = null;
	private Preference MAINCAMERA = null;
	private Preference FRONTCAMERA = null;
	private Preference SKUID = null;
	private Preference SKUNAME = null;
	private Preference SDCAP = null;
	private Preference CFV = null;
	private Preference HDD = null;
	private Preference FELICA = null;

	private String SJUG = null;

	/**
	 * Row enable flags: index i holds the i-th fqcsetting_DeviceInfoActivity key read in init, one
	 * slot for each of the 32 rows.
	 */
	private Boolean state[] = new Boolean[32];

	/**
	 * Default paths, kept when the matching config path is empty; init may overwrite them before
	 * the read.
	 */
	private String mNANDPath = "/proc/nandinfo";
	private String mDRAMPath = "/proc/draminfo";
	private String mEmmcPath = "/proc/emmcinfo";
	/**
	 * Null until init reads their config paths; a null path makes getDeviceInfo fail inside its
	 * try and return the unavailable text.
	 */
	private String mBasebandPath;
	private String mOrighwidPath;
	private String mHWinfoPath;
	private String mTrackPath = "/proc/trackid";

	private String mLcmPath = "/sys/module/panel/parameters/name";
	private String mWFFVPath;
	private String mBTFVPath;
	private String mCPUPath;
	private String mCPUSTPath;
	private String mCPUSVPath;
	private String mBFVPath;
	private String mCFVPath;

	private String mMainCameraPath = "";
	private String mVGACameraPath = "";
	private String mMEID = "";

	private String mHDD_INSERT_PATH;
	private String mHDD_MODEL_PATH;
	private String mHDD_CAPA_PATH;
	private String mHDD_CAPA_GIB_PATH;
	private String mHDD_SN_PATH;
	private String mHDD_FW_PATH;
	private String mFELICA_PATH;

	/**
	 * Sub-part switches for the HW baseband row, set in init before getHWBaseBandVersion reads
	 * them.
	 */
	private boolean mBasebandEnable;
	private boolean mOrighwidEnable;
	private boolean mHWinfoEnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.device_info_settings);
		init();
	}

	/**
	 * Runs once from onCreate: looks up every preference by key, reads all enable flags, then goes
	 * row by row, either removing the preference from the root screen or setting its summary. Path
	 * fields are assigned inside each row's branch right before the read that uses them.
	 */
	private void init() {
		mUnavailable = getString(R.string.unavailable);
		TM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		LinuxKernel = findPreference(KEY_LINUXKERNELVERSION);
		BuildVersion = findPreference(KEY_BUILDVERSION);
		DeviceSWVersion = findPreference(KEY_DEVICESWVERSION);
		DeviceModel = findPreference(KEY_MODELNAME);
		BaseBandVersion = findPreference(KEY_BASEBANDVERSION);
		HWBaseBandVersion = findPreference(KEY_HWBASEBANDVERSION);
		CellphoneVersion = findPreference(KEY_CELLPHONEVERSION);
		NandVersion = findPreference(KEY_FLASHVERSION);
		TouchScreenFirmwareVersion = findPreference(KEY_TOUCHSCREENFIRMWAREVERSION);
		IMEI = findPreference(KEY_IMEI);
		MEID = findPreference(KEY_MEID);
		NVITEM8039 = findPreference(KEY_NVITEM8039);
		NVITEM80391 = findPreference(KEY_NVITEM80391);
		DramVersion = findPreference(KEY_DRAMVERSION);
		EmmcVersion = findPreference(KEY_EMMCVERSION);
		ProductId = findPreference(KEY_PRODUCTID);
		WIFIFV = findPreference(KEY_WIFIFVID);
		BTFV = findPreference(KEY_BTFVID);
		CPU = findPreference(KEY_CPUID);
		CPUST = findPreference(KEY_CPUSTID);
		CPUSR = findPreference(KEY_CPUSRID);
		BFV = findPreference(KEY_BFVID);
		LCM = findPreference(KEY_LCMID);
		MAINCAMERA = findPreference(KEY_MAIN_CAMERA);
		FRONTCAMERA = findPreference(KEY_VGA_CAMERA);
		SKUID = findPreference(KEY_SKU_ID);
		SKUNAME = findPreference(KEY_SKU_NAME);
		FQCVERSION = findPreference(KEY_FQCVERSION);
		SDCAP = findPreference(KEY_SD_CAP);
		CFV = findPreference(KEY_CFVID);
		HDD = findPreference(KEY_HDDID);
		FELICA = findPreference(KEY_FELICAID);
		// All flags are read up front, so the row branches below depend only on state and never
		// query the enable keys again.
		state[0] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_LinuxKernelVersion");
		state[1] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_BuildVersion");
		state[2] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_DeviceSoftwareVersion");
		state[3] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_DeviceModel");
		state[4] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_BasebandVersion");
		state[5] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_HWBasebandVersion");
		state[6] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_CellPhoneModel");
		state[7] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_NandInformation");
		state[8] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_TouchPanelFirmware");
		state[9] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_IMEI");
		state[10] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_MEID");
		state[11] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_PicassoInfo");
		state[12] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_SJUGInfo");
		state[13] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_DramInformation");
		state[14] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_EmmcInformation");
		state[15] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_ProductID");
		state[16] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_WiFiFirmwareVersion");
		state[17] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_BTFirmwareVersion");
		state[18] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_CPU");
		state[19] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_CPUSecureType");
		state[20] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_CPUSecureRevision");
		state[21] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_BatteryFirmwareVersion");
		state[22] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_LCM");
		state[23] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_MainCameraVendor");
		state[24] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_VGACameraVendor");
		state[25] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_SKUID");
		state[26] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_SKUNAME");
		state[27] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_FQCVersion");
		state[28] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_SDCapacity");
		state[29] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_CameraFirmwareVersion");
		state[30] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_HDDHWinfo");
		state[31] = mConfig
				.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_FelicaId");
		PreferenceScreen root = this.getPreferenceScreen();

		if (state[0]) {
			LinuxKernel.setSummary(getFormattedKernelVersion());
		} else {
			root.removePreference(LinuxKernel);
		}
		if (state[1]) {
            String displayVersion = Build.DISPLAY;
		    String path = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_BuildVersion_Path");
			
			// With no configured key, the incremental build property is read; the literal
			// "Build.DISPLAY" instead selects the platform display string.
			if(path == null){
				path = DISPLAY_VERSION;
			}

		    if(path.equalsIgnoreCase("Build.DISPLAY")){
				displayVersion = Build.DISPLAY;
			}else{
				try {
					// Property value plus the SKU suffix, e.g. a property "123" and a region "EU"
					// give "123 (EU) "; if getSKUValue finds nothing, the suffix is empty.
					displayVersion =SystemProperties.get(path)+getSKUValue();
					FQCLog.Loge("version:"+displayVersion);
				} catch (Exception e) {
					displayVersion = Build.DISPLAY;
				}
		 	}
			BuildVersion.setSummary(displayVersion);	

			
		} else {
			root.removePreference(BuildVersion);
		}

		if (state[2]) {
			DeviceSWVersion.setSummary(getDeviceSWVersion());
		} else {
			root.removePreference(DeviceSWVersion);
		}

		if (state[3]) {
			DeviceModel.setSummary(getDeviceInfo(DEV_MODEL));
		} else {
			root.removePreference(DeviceModel);
		}

		if (state[4]) {
			BaseBandVersion.setSummary(SystemProperties.get("gsm.version.baseband"));
		} else {
			root.removePreference(BaseBandVersion);
		}

		if (state[5]) {
			// Each sub-part has its own enable flag and path; a disabled part leaves its path
			// null, and getHWBaseBandVersion then skips that part entirely.
			mBasebandEnable = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_HWBasebandVersion_Baseband");
			mOrighwidEnable = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_HWBasebandVersion_Orighwid");
			mHWinfoEnable = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_HWBasebandVersion_HWinfo");
			if (mBasebandEnable) {
				mBasebandPath = mConfig
						.getConfigDataString("fqcsetting_DeviceInfoActivity_HWBasebandVersion_Baseband_Path");
			}
			if (mOrighwidEnable) {
				mOrighwidPath = mConfig
						.getConfigDataString("fqcsetting_DeviceInfoActivity_HWBasebandVersion_Orighwid_Path");
			}
			if (mHWinfoEnable) {
				mHWinfoPath = mConfig
						.getConfigDataString("fqcsetting_DeviceInfoActivity_HWBasebandVersion_HWinfo_Path");
			}
			HWBaseBandVersion.setSummary(getHWBaseBandVersion());
		} else {
			root.removePreference(HWBaseBandVersion);
		}

		if (state[6]) {
			CellphoneVersion.setSummary(Build.MODEL);
		} else {
			root.removePreference(CellphoneVersion);
		}

		if (state[7]) {
			String path = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_NandInformation_Path");
			FQCLog.Logv("nandinfo = " + path);
			// An empty or missing config path leaves the default /proc/nandinfo in place.
			if (!TextUtils.isEmpty(path)) {
				mNANDPath = path;
				FQCLog.Logv("isEmpty nandinfo = " + path);
			}
			NandVersion.setSummary(getDeviceInfo(NAND_INFO));
		} else {
			root.removePreference(NandVersion);
		}

		if (state[8]) {
			TouchScreenFirmwareVersion.setSummary(getTouchFWVersion());
		} else {
			root.removePreference(TouchScreenFirmwareVersion);
		}

		if (state[9]) {
			boolean isDSDSWG = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_IMEI_DSDSWG");
			// Dual-SIM mode shows two IDs on separate lines; otherwise TelephonyManager's single
			// device ID is used.
			if (isDSDSWG) {
				IMEI.setSummary(getDSDSWGIMEI());
			} else {
				IMEI.setSummary(getIMEI());
			}
		} else {
			root.removePreference(IMEI);
		}

		if (state[10]) {
			String path = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_MEID_MEIDPath");
			// A configured MEID file is read and upper-cased; without one the row falls back to
			// the telephony device ID.
			if (!TextUtils.isEmpty(path)) {
				mMEID = path;
				MEID.setSummary(getDeviceInfo(MEID_INFO));
			} else {
				MEID.setSummary(getIMEI());
			}
		} else {
			root.removePreference(MEID);
		}

		if (state[11]) {
			boolean temp = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_PicassoInfo_TrackID");
			// Shows the first comma field of the track file; with the sub-flag off, the row stays
			// visible but reads unavailable.
			if (temp) {
				String path = mConfig
						.getConfigDataString("fqcsetting_DeviceInfoActivity_PicassoInfo_TrackID_Path");
				if (!TextUtils.isEmpty(path)) {
					mTrackPath = path;
				}
				NVITEM8039.setSummary(getTrackId(true));
			} else {
				NVITEM8039.setSummary(mUnavailable);
			}
		} else {
			root.removePreference(NVITEM8039);
		}

		if (state[12]) {
			boolean temp = mConfig
					.getConfigFunctionEnable("fqcsetting_DeviceInfoActivity_SJUGInfo_TrackID");
			if (temp) {
				// Reads the same mTrackPath as the previous row, so the configured track path only
				// applies here if the previous branch ran with its TrackID flag on; otherwise
				// /proc/trackid is used.
				NVITEM80391.setSummary(getTrackId(false));
			} else {
				NVITEM80391.setSummary(mUnavailable);
			}
		} else {
			root.removePreference(NVITEM80391);
		}

		if (state[13]) {
			String path = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_DramInformation_Path");
			if (!TextUtils.isEmpty(path)) {
				mDRAMPath = path;
			}
			DramVersion.setSummary(getDeviceInfo(DRAM_INFO));
		} else {
			root.removePreference(DramVersion);
		}

		if (state[14]) {
			String path = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_EmmcInformation_Path");
			if (!TextUtils.isEmpty(path)) {
				mEmmcPath = path;
			}
			EmmcVersion.setSummary(getDeviceInfo(EMMC_INFO));
		} else {
			root.removePreference(EmmcVersion);
		}

		// The product ID shows "Unknown" when the serial number property is not set.
		if (state[15]) {
			// get ProductId
			ProductId.setSummary(SystemProperties.get("ro.serialno", "Unknown"));
		} else {
			root.removePreference(ProductId);
		}

		if (state[16]) {
			mWFFVPath = mConfig.getConfigDataString(
					"fqcsetting_DeviceInfoActivity_WiFiFirmwareVersion_Path");
			WIFIFV.setSummary(getDeviceInfo(WFFVPATH));
		} else {
			root.removePreference(WIFIFV);
		}

		if (state[17]) {
			mBTFVPath = mConfig.getConfigDataString(
					"fqcsetting_DeviceInfoActivity_BTFirmwareVersion_Path");
			BTFV.setSummary(getDeviceInfo(BTFVPATH));
		} else {
			root.removePreference(BTFV);
		}

		if (state[18]) {
			mCPUPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_CPU_Path");
			CPU.setSummary(getDeviceInfo(CPUPATH));
		} else {
			root.removePreference(CPU);
		}

		if (state[19]) {
			mCPUSTPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_CPUSecureType_Path");
			CPUST.setSummary(getDeviceInfo(CPUSTPATH));
		} else {
			root.removePreference(CPUST);
		}

		if (state[20]) {
			mCPUSVPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_CPUSecureRevision_Path");
			CPUSR.setSummary(getDeviceInfo(CPUSVPATH));
		} else {
			root.removePreference(CPUSR);
		}

		if (state[21]) {
			mBFVPath = mConfig.getConfigDataString(
					"fqcsetting_DeviceInfoActivity_BatteryFirmwareVersion_Path");
			BFV.setSummary(getDeviceInfo(BFVPATH));
		} else {
			root.removePreference(BFV);
		}

		if (state[22]) {
			String lcmPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_LCM_Path");
			// without a configured path the panel's default one stays
			if (lcmPath != null) {
				mLcmPath = lcmPath;
			}
			FQCLog.Logv("mLcmPath=" + mLcmPath);
			LCM.setSummary(getDeviceInfo(LCMID));
		} else {
			root.removePreference(LCM);
		}
		if (state[23]) {
			mMainCameraPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_MainCameraVendor_Path");
			FQCLog.Logv("MainCameraVendorPath=" + mMainCameraPath);
			MAINCAMERA.setSummary(getDeviceInfo(MAIN_CAMERA));
		} else {
			root.removePreference(MAINCAMERA);
		}

		if (state[24]) {
			mVGACameraPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_VGACameraVendor_Path");
			FQCLog.Logv("VGACameraVendorPath=" + mVGACameraPath);
			FRONTCAMERA.setSummary(getDeviceInfo(VGA_CAMERA));
		} else {
			root.removePreference(FRONTCAMERA);
		}
		if (state[25]) {
			SKUID.setSummary(SystemProperties.get("medion.sku"));
		} else {
			root.removePreference(SKUID);
		}

		if (state[26]) {
			SKUNAME.setSummary(SystemProperties.get("medion.sku_txt"));
		} else {
			root.removePreference(SKUNAME);
		}

		if (state[27]) {
			String fqcversion = "";
			try {
				FQCLog.Logv("mLcmPath=" + mLcmPath);
				// GET_CONFIGURATIONS is only a flag here; versionName is all that is used, and a
				// lookup failure leaves the summary empty.
				PackageManager manager = this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				fqcversion = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				FQCLog.Loge("NameNotFoundException" + e.getMessage());
			}
			FQCVERSION.setSummary(fqcversion);

		} else {
			root.removePreference(FQCVERSION);
		}

		if (state[28]) {
			// The reply receiver is registered before getSDcardCap sends its request, so a reply
			// that arrives quickly still updates the summary; until then the row shows the
			// sdcard_info text.
			registerReceiver();
			SDCAP.setSummary(getSDcardCap());
		} else {
			this.getPreferenceScreen().removePreference(SDCAP);
		}

		if (state[29]) {
			mCFVPath = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_CameraFirmwareVersion_Path");
			Log.i("quinn", "mCFVPath=" + mCFVPath);
			try {
				CFV.setSummary(getDeviceInfo(CFVPATH));
				Log.i("FQC quinn",
						" CFV.setSummary(getDeviceInfo(CFVPATH)); OK  getDeviceInfo(CFVPATH)"
								+ getDeviceInfo(CFVPATH));
			} catch (Exception e) {
				Log.i("FQC quinn",
						" CFV.setSummary(getDeviceInfo(CFVPATH)); FAIL");
			}
		} else {
			root.removePreference(CFV);
		}

		if (state[30]) {
			mHDD_INSERT_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_HDDHWinfo_INSERT_PATH");
			mHDD_MODEL_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_HDDHWinfo_MODEL_PATH");
			mHDD_CAPA_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_HDDHWinfo_CAPA_PATH");
			mHDD_CAPA_GIB_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_HDDHWinfo_CAPA_GIB_PATH");
			mHDD_SN_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_HDDHWinfo_SN_PATH");
			mHDD_FW_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_HDDHWinfo_FW_PATH");

			Log.i("quinn", "mHDD_INSERT_PATH=" + mHDD_INSERT_PATH);

			try {
				// The insert file's first line is upper-cased by getDeviceInfo, so the check
				// ignores case; any other text, the unavailable text, or an exception shows the
				// not-inserted message.
				if (getDeviceInfo(HDD_INSERT_PATH).equalsIgnoreCase("insert")) {
					// Each field is a separate one-line read, shown as five labelled lines.
					HDD.setSummary("MODEL: " + getDeviceInfo(HDD_MODEL_PATH)
							+ "\n" + "CAPACITY: "
							+ getDeviceInfo(HDD_CAPA_PATH) + "\n"
							+ "CAPACITY (GiB): "
							+ getDeviceInfo(HDD_CAPA_GIB_PATH) + "\n" + "SN: "
							+ getDeviceInfo(HDD_SN_PATH) + "\n" + "FW: "
							+ getDeviceInfo(HDD_FW_PATH));
				} else {
					HDD.setSummary(R.string.showextendedhdd_not_insert);
				}
				Log.i("FQC quinn", "HDD.setSummary OK");
			} catch (Exception e) {
				HDD.setSummary(R.string.showextendedhdd_not_insert);

				Log.i("FQC quinn", "HDD.setSummary FAIL");
			}

		} else {
			root.removePreference(HDD);
		}

		if (state[31]) {
			mFELICA_PATH = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_FelicaId_Path");

			Log.i("quinn", "mFELICA_PATH" + mFELICA_PATH);

			try {
				// optional command that prepares the FeliCa id before it is read
				String mFELICA_COMMAND = mConfig
						.getConfigDataString("fqcsetting_DeviceInfoActivity_FelicaId_Command");
				// The read below waits for the command's work.
				if (mFELICA_COMMAND != null) {
					Log.i("quinn", "mFELICA_COMMAND" + mFELICA_COMMAND);
					Log.i("quinn", "mFELICA_COMMAND START");
					// The command runs and this thread blocks in waitFor until it exits, so the
					// FeliCa file below is read only after the command has finished; a failure is
					// logged and the read still happens.
					Process felica = Runtime.getRuntime().exec(mFELICA_COMMAND);
					felica.waitFor();
					felica.destroy();
					Log.i("quinn", "mFELICA_COMMAND END");
				}
			} catch (Exception e) {
				Log.i("quinn", "mFELICA_COMMAND FAIL=" + e.toString());
				e.printStackTrace();
			}

			try {
				// getDeviceInfo runs again only to build the log text, so the file is read twice.
				FELICA.setSummary(getDeviceInfo(FELICA_PATH));
				Log.i("FQC quinn",
						" FELICA.setSummary(getDeviceInfo(mFELICA_PATH)); OK  getDeviceInfo(FELICA_PATH)"
								+ getDeviceInfo(FELICA_PATH));
			} catch (Exception e) {
				Log.i("FQC quinn",
						" FELICA.setSummary(getDeviceInfo(mFELICA_PATH)); FAIL");
			}

		} else {
			root.removePreference(FELICA);
		}
	}

	/**
	 * Reads the first line of /proc/version and reformats it into three lines: version, builder,
	 * and build number with the rest. A read error or a line the pattern does not match gives the
	 * unavailable text.
	 */
	private String getFormattedKernelVersion() {
		String procVersionStr;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/proc/version"), 256);
			try {
				procVersionStr = reader.readLine();
			} finally {
				reader.close();
			}
			final String PROC_VERSION_REGEX = "\\w+\\s+" + /* ignore: Linux */
			"\\w+\\s+" + /* ignore: version */
			"([^\\s]+)\\s+" + /* group 1: kernel version */
			"\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: user@host */
			"\\([^)]+\\)\\s+" + /* ignore: (gcc...) */
			"([^\\s]+)\\s+" + /* group 3: build number */
			"(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
			"(.+)"; /* group 4: build date */
			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			Matcher m = p.matcher(procVersionStr);
			// matches() needs the whole line to fit, not just a prefix.
			if (!m.matches()) {
				return mUnavailable;
			} else if (m.groupCount() < 4) {
				return mUnavailable;
			} else {
				return m.group(1) + "\n" + m.group(2) + " " + m.group(3) + "\n" + m.group(4);
			}

		} catch (IOException e) {

			return mUnavailable;

		}
	}

	/**
	 * Passes the telephony value through unchanged, so a null from TelephonyManager becomes the
	 * row's summary as is.
	 */
	private String getDeviceSWVersion() {
		return TM.getDeviceSoftwareVersion();
	}

	/**
	 * First line of the touch panel firmware file, taken from config or else from the fixed module
	 * parameter path; an I/O error gives the unavailable text. Unlike getDeviceInfo, the text is
	 * not upper-cased.
	 */
	private String getTouchFWVersion() {
		String path;
		String FWVersion;

		path = mConfig
				.getConfigDataString("fqcsetting_DeviceInfoActivity_TouchPanelFirmware_Path");
		try {
			if (path == null) {
				path = "/sys/module/bu21018mwv/parameters/fw_version";
			}
			BufferedReader reader = new BufferedReader(
					new FileReader(path), 256);
			try {
				FWVersion = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return mUnavailable;
		}

		return FWVersion;
	}

	/**
	 * Per-slot device ID; NoSuchMethodError is caught as well, so a platform without the int
	 * overload yields the unavailable text instead of crashing.
	 */
	private String getIMEI(int slotId) {
		String IMEI;
		try {
			IMEI = TM.getDeviceId(slotId);
		} catch (Exception|NoSuchMethodError e) {
			IMEI = mUnavailable;
		}

		return IMEI;
	}

	private String getIMEI() {
		return TM.getDeviceId();
	}

	/**
	 * Gives two IDs joined by a newline. With no IMEI1 path, the IDs come from the multi-SIM
	 * telephony class via reflection for slots 0 and 1; otherwise the two configured files are
	 * read through FQCFileCat.
	 */
	private String getDSDSWGIMEI() {
		FQCLog.Logv("+getDSDSWGIMEI");
		String IMEI = "";
		String sim1Path = mConfig
				.getConfigDataString("fqcsetting_DeviceInfoActivity_IMEI_IMEI1Path");
		if (TextUtils.isEmpty(sim1Path)) {
			try {

				Class msimTmClass = getTargetClass();
				Object msimTMObject = getTargetInstance(msimTmClass);

				Method method = msimTmClass.getDeclaredMethod("getDeviceId", int.class);

				// The first ID is stored before the second call, so if slot 1 throws, the result
				// holds only slot 0's ID with no newline; if slot 0 fails, the result stays empty.
				String getDeviceId1 = (String) method.invoke(msimTMObject, 0);
				FQCLog.Logv("getDeviceId1==" + getDeviceId1);
				IMEI = getDeviceId1;
				String getDeviceId2 = (String) method.invoke(msimTMObject, 1);
				FQCLog.Logv("getDeviceId2==" + getDeviceId2);
				IMEI += "\n";
				IMEI += getDeviceId2;

			} catch (Throwable e) {
				// Throwable is caught so a missing class or method, and not only an exception, is
				// logged and leaves the partial result.
				FQCLog.Loge("getDSDSWGIMEI Exception" + e.getMessage());
			}
		} else {
			String sim2Path = mConfig
					.getConfigDataString("fqcsetting_DeviceInfoActivity_IMEI_IMEI2Path");
			FQCLog.Logv("sim1Path=" + sim1Path);
			FQCLog.Logv("sim2Path=" + sim2Path);
			String sim1Info = FQCFileCat.getFileInfo(sim1Path);
			String sim2Info = FQCFileCat.getFileInfo(sim2Path);
			IMEI += sim1Info;
			IMEI += "\n";
			IMEI += sim2Info;
		}
		FQCLog.Logv("-getDSDSWGIMEI" + IMEI);
		return IMEI;
	}

	/**
	 * Loaded through the system class loader by name, so the code compiles without the class, and
	 * its absence surfaces as an exception to the caller.
	 */
	private static Class getTargetClass() throws Exception {
		String className = "android.telephony.MSimTelephonyManager";

		return ClassLoader.getSystemClassLoader().loadClass(className);
	}

	/**
	 * getDefault is invoked as a static method, which is why the receiver argument is null.
	 */
	private static Object getTargetInstance(Class c) throws Exception {
		Method m = c.getDeclaredMethod("getDefault");

		return m.invoke(null);
	}

	/**
	 * Maps a selector to the file to read: DEV_MODEL and BASE_BAND are fixed names under /proc,
	 * every other listed selector returns its path field, which may be null. An unlisted selector
	 * returns "/proc/" itself.
	 */
	private String getProcLocation(int Param) {
		String ProcDir = "/proc/";
		switch (Param) {
		case DEV_MODEL:
			ProcDir += "devmodel";
			break;
		case BASE_BAND:
			ProcDir += "baseband";
			break;
		case EMMC_INFO:
			ProcDir = mEmmcPath;
			break;
		case DRAM_INFO:
			ProcDir = mDRAMPath;
			break;
		case NAND_INFO:
			ProcDir = mNANDPath;
			break;
		case BASEBANDPATH:
			ProcDir = mBasebandPath;
			break;
		case ORIGHWIDPATH:
			ProcDir = mOrighwidPath;
			break;
		case HWINFOPATH:
			ProcDir = mHWinfoPath;
			break;
		case TRACKID:
			ProcDir = mTrackPath;
			break;
		case LCMID:
			ProcDir = mLcmPath;
			break;
		case WFFVPATH:
			ProcDir = mWFFVPath;
			break;
		case BTFVPATH:
			ProcDir = mBTFVPath;
			break;
		case CPUPATH:
			ProcDir = mCPUPath;
			break;
		case CPUSTPATH:
			ProcDir = mCPUSTPath;
			break;
		case CPUSVPATH:
			ProcDir = mCPUSVPath;
			break;
		case BFVPATH:
			ProcDir = mBFVPath;
			break;
		case MAIN_CAMERA:
			ProcDir = mMainCameraPath;
			break;
		case VGA_CAMERA:
			ProcDir = mVGACameraPath;
			break;
		case MEID_INFO:
			ProcDir = mMEID;
			break;
		case CFVPATH:
			ProcDir = mCFVPath;
			break;
		case HDD_INSERT_PATH:
			ProcDir = mHDD_INSERT_PATH;
			break;
		case HDD_MODEL_PATH:
			ProcDir = mHDD_MODEL_PATH;
			break;
		case HDD_CAPA_PATH:
			ProcDir = mHDD_CAPA_PATH;
			break;
		case HDD_CAPA_GIB_PATH:
			ProcDir = mHDD_CAPA_GIB_PATH;
			break;
		case HDD_SN_PATH:
			ProcDir = mHDD_SN_PATH;
			break;
		case HDD_FW_PATH:
			ProcDir = mHDD_FW_PATH;
			break;
		case FELICA_PATH:
			ProcDir = mFELICA_PATH;
			break;	
		default:
			break;
		}
		return ProcDir;
	}

	/**
	 * Returns the first line of the selected file in upper case, or the unavailable text. An empty
	 * file makes readLine return null, and the toUpperCase call then throws; the general catch
	 * turns that into unavailable, as it does for a null path.
	 */
	private String getDeviceInfo(int Param) {
		String ProcInfo;
		try {
		
			// Only logs the resolved path; the real read is the separate try below.
			Log.i("quinn", "getDeviceInfo OK  getProcLocation(type)"
			+ getProcLocation(Param));
		
		} catch (Exception e) {
			Log.i("quinn", " getDeviceInfo FAIL");
		}
		try {
			
			BufferedReader reader = new BufferedReader(new FileReader(
					getProcLocation(Param)), 256);
			try {
				ProcInfo = reader.readLine();
				ProcInfo = ProcInfo.toUpperCase();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return mUnavailable;
		} catch (Exception e) {
			return mUnavailable;
		}

		return ProcInfo;
	}

	/**
	 * Joins up to three enabled parts in order: baseband text, an OMTP/HAC suffix from the
	 * orighwid file, and ","+hwinfo. With all three parts off the result is empty.
	 */
	private String getHWBaseBandVersion() {
		String orighwid = "";
		String hwinfo = "";
		String HWBaseBand = "";
		String temp;

		if (mBasebandEnable) {
			HWBaseBand = getDeviceInfo(BASEBANDPATH);
		}
		if (mOrighwidEnable) {
			orighwid = getDeviceInfo(ORIGHWIDPATH);
			try {
				if (orighwid != null && orighwid.length() != 0) {
					// third character of orighwid encodes OMTP / HAC support
					temp = orighwid.substring(2, 3);
					if (temp.equals("1")) {
						orighwid = ", OMTP";
					} else if (temp.equals("2")) {
						orighwid = ", HAC";
					} else if (temp.equals("3")) {
						orighwid = ", OMTP, HAC";
					} else {
						orighwid = "";
					}
				}
			} catch (Exception e) {
				// A value shorter than three characters makes substring throw, which is reported
				// here in place of a flag suffix.
				orighwid = ", orighwid " + mUnavailable;
			}

			HWBaseBand += orighwid;
		}
		if (mHWinfoEnable) {
			// The hwinfo part is always prefixed by a bare comma, e.g. "BB1,HW2", even when the
			// earlier parts are empty.
			hwinfo = "," + getDeviceInfo(HWINFOPATH);
			HWBaseBand += hwinfo;
		}
		return HWBaseBand;
	}

	/**
	 * Splits the upper-cased track line on commas: flag true returns field one, false returns
	 * field three. Example: "A1,B2,C3" gives "A1" or "C3". Lines of two characters or fewer, and
	 * lines with fewer than three fields in the false case, give the unavailable text plus " NV".
	 */
	private String getTrackId(boolean flag) {
		String[] nvitems;
		String temp = getDeviceInfo(TRACKID);
		int count;
		if (flag) {
			if (temp == null || temp.length() <= 2) {
				return mUnavailable + " NV";
			}
			nvitems = temp.split(",");
			// split never yields an empty array for a non-empty string, so field one is returned
			// whenever the length check passes.
			return nvitems.length != 0 ? nvitems[0] : mUnavailable + " NV";
		} else {
			if (temp == null || temp.length() <= 2) {
				return mUnavailable + " NV";
			}
			count = 0;
			nvitems = temp.split(",");
			for (String vtag : nvitems) {
				// The counter is pre-incremented, so the third field is returned as soon as it is
				// reached.
				if (++count == 3)
					return vtag;
			}
			return mUnavailable + " NV";
		}
	}

	/**
	 * Registers an anonymous receiver for the SD result action; every reply that arrives sets its
	 * result extra as the SD capacity summary.
	 */
	private void registerReceiver() {
		IntentFilter inf = new IntentFilter();
		inf.addAction(STORGE_SDCARD_TEST_RESULT_ACTION);
		this.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					SDCAP.setSummary(intent.getStringExtra(SDCARD_TEST_RESULT));
				}
			}
		}, inf);
	}

	/**
	 * Starts the SD capacity test by sending an explicit broadcast to a receiver in another
	 * package, with the configured card path or /mnt/sdcard/ as an extra. It returns the
	 * sdcard_info placeholder at once; the real result arrives later through the receiver
	 * registered in registerReceiver.
	 */
	private String getSDcardCap() {
		String str = getString(R.string.sdcard_info);

		String sdcardPath = mConfig
				.getConfigDataString("fqcsetting_DeviceInfoActivity_SDCapacity_Path");
		if (TextUtils.isEmpty(sdcardPath)) {
			sdcardPath = DEFULT_SDCARD_PATH;
		}
		FQCLog.Logv("sdcardPath=" + sdcardPath);

		ComponentName cn = new ComponentName("com.melrolia.fqc.child",
				"com.melrolia.fqc.child.ExtSDCardTestReceiver");
		Intent intent = new Intent("android.intent.action.STORGE_SDCARD_TEST");
		intent.setComponent(cn);
		intent.putExtra("ext_sdcard_path", sdcardPath);
		sendBroadcast(intent);

		return str;
	}

	// get sku value
	public String getSKUValue() {
		// Looks up a system resource flag; if it coerces to "true", a second resource is parsed as
		// XML, and the text of the first Multi-CDA-Region-ID element becomes the SKU value. Any
		// failure along the way is printed and leaves the value empty.
		Log.i("DeviceInfoSettings", "getSKUValue()");
		String mMultiSKUValue = "";
		try {
			TypedValue tv = new TypedValue();
			Resources res = Resources.getSystem();
			res.getValue("@FIHCDA@isCDAValid", tv, false);
			if (tv.coerceToString().equals("true")) {
				res.getValue("@FIHCDA@getCdaInformation", tv, false);
				String xmlstr = tv.coerceToString().toString();
				if (xmlstr != null && "" != xmlstr) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document xmldoc = db.parse(new InputSource(new StringReader(
							xmlstr)));
					Element rootElement = xmldoc.getDocumentElement();
					try {
						// The inner catch covers a missing element or text node, so a parsed
						// document without the tag still returns an empty value.
						mMultiSKUValue = rootElement
								.getElementsByTagName("Multi-CDA-Region-ID")
								.item(0).getFirstChild().getNodeValue();
						Log.i("DeviceInfoSettings",
								"getSKUValue()  read cda success");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a non-empty value is wrapped, e.g. "EU" becomes " (EU) "; an empty value stays
		// empty, so no brackets are added to the build version.
		if (mMultiSKUValue != null && !mMultiSKUValue.equals(""))
			mMultiSKUValue = " (" + mMultiSKUValue + ") ";
		Log.i("DeviceInfoSettings", "getSKUValue()  mMultiSKUValue = "
				+ mMultiSKUValue);
		return mMultiSKUValue;
	}

	/**
	 * Reports COST_TIME (10000) to the base class; the value is fixed and does not depend on how
	 * long init actually took.
	 */
	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}

	/**
	 * Reports COMPONENTS_MODE (1) as this screen's test mode for the base class.
	 */
	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}
}
