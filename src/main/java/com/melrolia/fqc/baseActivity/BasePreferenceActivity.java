/*
 * Base screen for one test item. On creation it finds the item's name from the activity's label
 * resource, writes a starting record for the item through the config store and notes the start
 * time. The result dialog is built on the first showDialog call through onCreateDialog, and
 * configDialog then sets its default button and countdown. The chosen button reaches finishDialog,
 * which sets the activity result and finishes. A scheduled run, the back key and finishManualTest
 * all lead to that dialog, and the power key is disabled while the screen is in the foreground.
 */
package com.melrolia.fqc.baseActivity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import com.melrolia.fqc.FQCItemInformation;
import com.melrolia.fqc.activity.FQCTestResultDialog;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.MarkPowerKey;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

public class BasePreferenceActivity extends PreferenceActivity implements
        TestMode {
    /**
     * Wall-clock start of the test, set in onCreate and passed to the dialog under the time key.
     */
    private long mInitTime;
    /**
     * Created in finishTest during onCreate, so onBackPressed and onDestroy depend on onCreate
     * having run first when they cancel the pending run.
     */
    private Handler mHandler;
    private int mTestMode;
    /**
     * Assigned by onCreateDialog on the first showDialog call, and null until then; configDialog
     * reads it right after showDialog.
     */
    private FQCTestResultDialog mFQCTestResultDialog;
    private String mBackUpTitle;
    private boolean mAutoTest = false;
    protected FQCConfig mConfig;
    /**
     * Dialog id used with showDialog; onCreateDialog builds the same result dialog whatever id it
     * receives.
     */
    private static final int DIG = 99;
    /**
     * Default countdown handed to the dialog through getCountDownTime, which an override may
     * replace.
     */
    protected static final int COUNT_DOWN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config store has to exist before the starting record is written and before
        // getTestedTime is used by the dialog.
        mConfig = new DataBaseConfig(this);
        // Must run before setTestResult, because getBackupTitle returns the mBackUpTitle that
        // setLabel fills.
        setLabel();
        mConfig.setTestResult(0, 0, getBackupTitle(), getTitle().toString(),
                false, mAutoTest);
        mConfig.setTestResultBackup(getBackupTitle(), false);
        mInitTime = System.currentTimeMillis();
        // Auto test
        finishTest();
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the FQCItemInformation whose getItemNameString equals this activity's label resource
     * id. If the lookup fails, labelRes stays 0. If nothing matches, mBackUpTitle stays null.
     */
    private void setLabel() {
        int labelRes = 0;
        try {
            ActivityInfo mActivityInfo = getPackageManager().getActivityInfo(
                    getComponentName(), 0);
            labelRes = mActivityInfo.labelRes;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // When the label lookup fails, labelRes is 0 and only a constant whose getItemNameString
        // is 0 could match.
        Set<FQCItemInformation> set = Collections
                .synchronizedSet(EnumSet.allOf(FQCItemInformation.class));
        Iterator<FQCItemInformation> it = set.iterator();
        while (it.hasNext()) {
            FQCItemInformation iteminfo = it.next();
            if (iteminfo.getItemNameString() == labelRes) {
                mBackUpTitle = iteminfo.getItemName();
                break;
            }
        }
    }

    @Override
    public int getTestMode() {
        // Returns 0 here, so finishTest posts nothing and onCreateDialog always adds the pass
        // button; only an override returning 1 or 2 changes that.
        return 0;
    }

    public void finishManualTest() {
        super.showDialog(DIG);
    }

    @Override
    public void run() {
        // With the base elapsed time of 5000, the strict greater-than test fails and markBtnY
        // stays 0; only a value above 5000 puts AUTO_TEST_PASS in the bundle.
        int markBtn = 0;
        if (getTestElapsedTime() > 5000) {
            markBtn = AUTO_TEST_PASS;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("markBtnY", markBtn);
        configDialog(AUTO_TEST_FAIL, bundle);
    }

    // For auto test
    @Override
    public int getTestElapsedTime() {
        FQCLog.Logv("++getTestElapsedTime");
        // Fixed 5000 ms, used both as the post delay in finishTest and as the threshold in run.
        return 5000;
    }

    @Override
    public void finishTest() {
        mHandler = new Handler();
        mTestMode = getIntent().getIntExtra("testMode", 0);
        // Mode 1 or 2 schedules run after getTestElapsedTime milliseconds; mode 0 schedules
        // nothing.
        if (getTestMode() == 2 || getTestMode() == 1) {
            mHandler.postDelayed(this, getTestElapsedTime());
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending automatic run so it cannot reopen the dialog, then shows the dialog
        // with fail as the default instead of leaving the screen.
        mHandler.removeCallbacks(this);
        configDialog(AUTO_TEST_FAIL, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putLong("time", mInitTime);
        args.putString("backTitle", getBackupTitle());
        args.putString("Title", getTitle().toString());
        // An item tested more than once gets the extra RETEST button, which finishDialog maps to
        // RESULT_CANCELED.
        if (getTestedTime(getTitle().toString()) > 1) {
            args.putInt("markBtnR", FQCTestResultDialog.RETEST);
        }
        // Modes 0 and 2 set the pass button here, overwriting any markBtnY value from the caller's
        // bundle; mode 1 keeps what the bundle holds.
        if (getTestMode() == 0
                || getTestMode() == 2) {
            args.putInt("markBtnY", AUTO_TEST_PASS);
        }
        mFQCTestResultDialog = new FQCTestResultDialog(this, args,
                new FQCTestResultDialog.OnResultListener() {

                    @Override
                    public void onSaveTestResult(int type) {
                        finishDialog(type);
                    }
                });
        return mFQCTestResultDialog;
    }

    /**
     * RETEST gives RESULT_CANCELED, and pass and fail both give RESULT_OK. Any other type leaves the
     * result unchanged. The activity finishes in every case.
     */
    private void finishDialog(int type) {
        switch (type) {
            case FQCTestResultDialog.RETEST:
                setResult(RESULT_CANCELED);
                break;
            case TestMode.AUTO_TEST_FAIL:
                setResult(RESULT_OK);
                break;
            case TestMode.AUTO_TEST_PASS:
                setResult(RESULT_OK);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void setTestMode() {
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(this);
        super.onDestroy();
    }

    /**
     * The first call builds the dialog through onCreateDialog, and later calls reuse it; any
     * exception is only logged.
     */
    public void configDialog(int type, Bundle bundle) {
        try {
            showDialog(DIG, bundle);
            mFQCTestResultDialog.setDefaultButton(type);
            mFQCTestResultDialog.setDefaultButtonCountDown(getCountDownTime());
        } catch (Exception e) {
            FQCLog.Loge("Exception" + e.getMessage());
        }
    }

    @Override
    public String getBackupTitle() {
        FQCLog.Logv("getBackupTitle=" + mBackUpTitle);
        return mBackUpTitle;
    }

    protected int getCountDownTime() {
        return COUNT_DOWN;
    }

    private int getTestedTime(String title) {
        return mConfig.getItemTestCount(title);
    }

    @Override
    protected void onPause() {
        // The power key is disabled only while this screen is resumed and enabled again on each
        // pause.
        MarkPowerKey.enablePowerKey();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MarkPowerKey.disablePowerKey();
        super.onResume();
    }
}
