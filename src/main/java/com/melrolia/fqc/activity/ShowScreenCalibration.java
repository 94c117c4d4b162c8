package com.melrolia.fqc.activity;

import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

/**
 * This screen has no layout or listeners. It only reports mode 2 and a cost of 20000 to
 * BaseActivity.
 */
public class ShowScreenCalibration extends BaseActivity {

    final private static int COMPONENTS_MODE = 2;

    final private static int COST_TIME = 20000;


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
