/*
 * Checks for SIM cards when the activity resumes and reports the result through
 * showFinishedDialog. In single-SIM mode it reads TelephonyManager's state. In DSDS mode it either
 * queries slots 0 and 1 through reflection on MSimTelephonyManager or, when a SIM1 path is
 * configured, reads two files and treats text containing "not" as an absent card. A pass needs
 * every checked slot to be present and shows its dialog after 1000 ms, while a failure shows its
 * dialog at once. The check runs in onResume, so it runs again on every resume.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCFileCat;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;

import java.lang.reflect.Method;

public class SIMTestActivity extends BaseActivity {

	private static final int COST_TIME = 20 * 1000;
	private static final int COMPONENTS_MODE = 0;

	private static final String TAG = "SimCardTest";
	private TelephonyManager telMgr;

	/**
	 * Status lines for slot 0 and slot 1. Single-SIM mode uses only testString1.
	 */
	private String testString1;
	private String testString2;

	private TextView testText;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The layout comes from LayoutResourceHelper by name, and it must contain R.id.simcard for
		// testText.
		setContentView(LayoutResourceHelper.getResource("simcrad"));
		testText = (TextView) findViewById(R.id.simcard);
	}

	@Override
	protected void onResume() {
		boolean bSIM1 = false;
		boolean bSIM2 = false;
		// This flag chooses dual-slot or single-SIM checking. Within dual mode, an empty SIM1 path
		// chooses reflection over file reads.
		boolean dsds = mConfig.getConfigFunctionEnable("fqcsetting_SIMTestActivity_DSDS");
		if (dsds) {
			String simPath = mConfig.getConfigDataString("fqcsetting_SIMTestActivity_SIM1Path");
			FQCLog.Logv("simPath=" + simPath);
			if (TextUtils.isEmpty(simPath)) {
				FQCLog.Logv("TextUtils.isEmpty(simPath)");
				try {
					// getTargetClass and getTargetInstance load MSimTelephonyManager and its
					// getDefault instance, and getSimState(int) is then called with slot 0 and
					// slot 1. If any of these throws, the slots not yet marked stay false and the
					// test fails.
					Class<?> cMSimTelephonyManager = getTargetClass();
					Object objMSimTelephonyManager = getTargetInstance(cMSimTelephonyManager);
					Method getSimState = cMSimTelephonyManager.getDeclaredMethod("getSimState", int.class);
					int sim1Status = (Integer) getSimState.invoke(objMSimTelephonyManager, 0);
					Log.v("SIM", "getSim1State==" + sim1Status);
					// Loaded, ready (as SDK 35 reports a loaded card), network-locked, PIN-locked and
					// PUK-locked all count as a card being present.
					if ((sim1Status == TelephonyManager.SIM_STATE_LOADED)
							|| (sim1Status == TelephonyManager.SIM_STATE_READY)
							|| (sim1Status == TelephonyManager.SIM_STATE_NETWORK_LOCKED)
							|| (sim1Status == TelephonyManager.SIM_STATE_PIN_REQUIRED)
							|| (sim1Status == TelephonyManager.SIM_STATE_PUK_REQUIRED)) {
						testString1 = getString(R.string.sim_info_string1);
						bSIM1 = true;
					} else if (sim1Status == TelephonyManager.SIM_STATE_ABSENT) {
						testString1 = getString(R.string.sim_info_string2);
					} else {
						testString1 = getString(R.string.sim_info_string3);
					}
					int sim2Status = (Integer) getSimState.invoke(objMSimTelephonyManager, 1);
					Log.v("SIM", "getSim2State==" + sim2Status);
					if ((sim2Status == TelephonyManager.SIM_STATE_LOADED)
							|| (sim2Status == TelephonyManager.SIM_STATE_READY)
							|| (sim2Status == TelephonyManager.SIM_STATE_NETWORK_LOCKED)
							|| (sim2Status == TelephonyManager.SIM_STATE_PIN_REQUIRED)
							|| (sim2Status == TelephonyManager.SIM_STATE_PUK_REQUIRED)) {
						testString2 = getString(R.string.sim_info_string4);
						bSIM2 = true;
					} else if (sim2Status == TelephonyManager.SIM_STATE_ABSENT) {
						testString2 = getString(R.string.sim_info_string5);
					} else {
						testString2 = getString(R.string.sim_info_string6);
					}

					testText.setText(testString1 + "\n" + testString2);
				} catch (Exception e) {
					FQCLog.Logv("exception:" + e.getMessage());
				} catch (NoSuchMethodError ne) {
					FQCLog.Logv("NoSuchMethodError:" + ne.getMessage());
				}
			} else {
				String sim2Path = mConfig.getConfigDataString("fqcsetting_SIMTestActivity_SIM2Path");
				FQCLog.Logv("sim1Path=" + simPath);
				FQCLog.Logv("sim2Path=" + sim2Path);
				// Each file's text decides one slot. For example, text containing "not" marks that
				// slot absent.
				String str1 = FQCFileCat.getFileInfo(simPath);
				String str2 = FQCFileCat.getFileInfo(sim2Path);
				FQCLog.Logv("str1=" + str1);
				FQCLog.Logv("str2=" + str2);

				try {
					// If str1 is null, contains throws, the catch swallows it and bSIM1 stays
					// false.
					if (str1.contains("not")) {
						testString1 = getString(R.string.sim_info_string2);
					} else {
						bSIM1 = true;
						testString1 = getString(R.string.sim_info_string1);
					}
				} catch (Exception e) {

				}
				try {
					if (str2.contains("not")) {
						testString2 = getString(R.string.sim_info_string5);
					} else {
						bSIM2 = true;
						testString2 = getString(R.string.sim_info_string4);
					}
				} catch (Exception e) {

				}
				testText.setText(testString1 + "\n" + testString2);
			}

			// Both slots must hold a card. For example, SIM1 present and SIM2 absent gives a
			// failure.
			if (bSIM1 && bSIM2) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showFinishedDialog(AUTO_TEST_PASS, true);
					}
				}, 1000);
			} else {
				showFinishedDialog(AUTO_TEST_FAIL);
			}
		} else {
			// In single-SIM mode, the same five states count as present, and only this state
			// decides the result.
			int simState = telMgr.getSimState();
			Log.i(TAG, "SIM state: " + simState);
			if ((simState == TelephonyManager.SIM_STATE_LOADED)
					|| (simState == TelephonyManager.SIM_STATE_READY)
					|| (simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED)
					|| (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED)
					|| (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED)) {
				testString1 = getString(R.string.sim_info_string7);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showFinishedDialog(AUTO_TEST_PASS, true);
					}
				}, 1000);
			} else if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				testString1 = getString(R.string.sim_info_string8);
				showFinishedDialog(AUTO_TEST_FAIL);
			} else {
				testString1 = getString(R.string.sim_info_string9);
				showFinishedDialog(AUTO_TEST_FAIL);
			}
			testText.setText(testString1);
		}
		super.onResume();
	}

	/**
	 * Loads the class by name through the system class loader. A ClassNotFoundException reaches
	 * onResume's catch.
	 */
	private static Class<?> getTargetClass() throws Exception {
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		return cl.loadClass("android.telephony.MSimTelephonyManager");
	}

	/**
	 * Invokes the static getDefault with a null receiver.
	 */
	private static Object getTargetInstance(Class<?> targetClass) throws Exception {
		Method getDefault = targetClass.getDeclaredMethod("getDefault");
		return getDefault.invoke(null);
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
    protected boolean setParamsByConfig(boolean confirmedKey) {
        return false;
    }

}
