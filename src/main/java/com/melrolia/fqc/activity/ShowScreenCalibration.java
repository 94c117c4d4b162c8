/*
 * Shows the screen_calibration layout and otherwise only answers BaseActivity's queries with fixed
 * constants.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;

import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;

/**
 * Five-point screen calibration on the ScreenCalibration view; reports mode 2 and a cost of
 * 20000 to BaseActivity.
 */
public class ShowScreenCalibration extends BaseActivity {

    final private static int COMPONENTS_MODE = 2;

    final private static int COST_TIME = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is looked up by name through LayoutResourceHelper instead of through
        // R.layout.
        setContentView(LayoutResourceHelper.getResource("screen_calibration"));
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
    protected boolean setParamsByConfig(boolean Activate) {
        // Returns false whatever Activate is.
        return false;
    }

}
