package com.melrolia.fqc.baseActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.melrolia.fqc.FQCItemInformation;
import com.melrolia.fqc.FQCParamsByConfigHelper;
import com.melrolia.fqc.activity.FQCTestResultDialog;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.MarkPowerKey;

/**
 * Base for the test screens, the Activity counterpart of BasePreferenceActivity: it records a
 * not-passed row for the item on creation and ends the test through the result dialog with id
 * DIG. The power key is blocked only while the screen is in the foreground.
 */
public abstract class BaseActivity extends Activity implements TestMode {
    private long mInitTime;
    private Handler mHandler;
    private FQCTestResultDialog mFQCTestResultDialog;
    private String mBackUpTitle;
    private boolean mAutoTest = false;
    protected FQCConfig mConfig;
    /**
     * While true the result dialog offers no Pass by hand: the test has not really run yet.
     */
    protected boolean mMarkY = false;
    private static final int DIG = 99;
    protected static final int COUNT_DOWN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mConfig = new DataBaseConfig(this);
        setLabel();
        // A sub-screen, whose label no item has, records nothing.
        if (getBackupTitle() != null) {
            mConfig.setTestResult(0, 0, getBackupTitle(), getTitle().toString(), false, mAutoTest);
            mConfig.setTestResultBackup(getBackupTitle(), false);
        }
        mInitTime = System.currentTimeMillis();
        setParamsByConfig(true);
        finishTest();
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the FQCItemInformation whose title is this activity's label resource.
     */
    private void setLabel() {
        int labelRes = 0;
        try {
            ActivityInfo mActivityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
            labelRes = mActivityInfo.labelRes;
        } catch (PackageManager.NameNotFoundException e) {
        }
        for (FQCItemInformation iteminfo : FQCItemInformation.values()) {
            if (iteminfo.getItemNameString() == labelRes) {
                mBackUpTitle = iteminfo.getItemName();
                break;
            }
        }
    }

    protected abstract boolean setParamsByConfig(boolean Activate);

    public FQCParamsByConfigHelper ParamsByConfigHelperFactory(Context context, String prefix, FQCConfig config) {
        return new FQCParamsByConfigHelper(context, prefix, config);
    }

    @Override
    public int getTestMode() {
        return 0;
    }

    @Override
    public int getTestElapsedTime() {
        return 5000;
    }

    /**
     * The timer's end: a test longer than 5 s has failed by then, so only a short one, whose timer
     * is its normal end, offers Pass by hand.
     */
    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("markBtnY", getTestElapsedTime() > 5000 ? AUTO_TEST_PASS : 0);
        configDialog(AUTO_TEST_FAIL, bundle);
    }

    @Override
    public void finishTest() {
        mHandler = new Handler();
        if (getTestMode() == 2 || getTestMode() == 1) {
            mHandler.postDelayed(this, getTestElapsedTime());
        }
    }

    /**
     * Ends the test through the result dialog with type as its default button; as with Back, the
     * screen's mode and mMarkY decide whether Pass is offered by hand.
     */
    public void showFinishedDialog(int type) {
        configDialog(type, null);
    }

    /**
     * Ends the test through the result dialog, with type as its default button; Pass is offered by
     * hand when pass is true.
     */
    public void showFinishedDialog(int type, boolean pass) {
        Bundle bundle = new Bundle();
        bundle.putInt("markBtnY", pass ? 0 : AUTO_TEST_PASS);
        configDialog(type, bundle);
    }

    @Override
    public void onBackPressed() {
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
        if (mConfig.getItemTestCount(getTitle().toString()) > 1) {
            args.putInt("markBtnR", FQCTestResultDialog.RETEST);
        }
        if (mMarkY || getTestMode() == 0 || getTestMode() == 2) {
            args.putInt("markBtnY", AUTO_TEST_PASS);
        }
        mFQCTestResultDialog = new FQCTestResultDialog(this, args, new FQCTestResultDialog.OnResultListener() {

            @Override
            public void onSaveTestResult(int type) {
                finishDialog(type);
            }
        });
        return mFQCTestResultDialog;
    }

    /**
     * RETEST gives RESULT_CANCELED, and pass and fail both give RESULT_OK.
     */
    private void finishDialog(int type) {
        switch (type) {
            case FQCTestResultDialog.RETEST:
                setResult(RESULT_CANCELED);
                break;
            case AUTO_TEST_FAIL:
            case AUTO_TEST_PASS:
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

    public void configDialog(int type, Bundle bundle) {
        mHandler.removeCallbacks(this);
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
        return mBackUpTitle;
    }

    protected int getCountDownTime() {
        return COUNT_DOWN;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MarkPowerKey.enablePowerKey();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MarkPowerKey.disablePowerKey();
        super.onResume();
    }
}
