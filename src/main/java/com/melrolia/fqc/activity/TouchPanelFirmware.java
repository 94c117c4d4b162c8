/*
 * Shows the touch panel firmware version in a single styled TextView. It reads the first line of a
 * file whose path comes from the config, or a fixed sysfs path when no path is configured. If the
 * file cannot be read, the unavailable string is shown instead. getTestElapsedTime returns 10 and
 * getTestMode returns 1.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class TouchPanelFirmware extends BaseActivity {

    private static final int COST_TIME = 10;
    private static final int COMPONENTS_MODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FQCLog.Logv("BeginTIME", "begin" + System.currentTimeMillis());
        TextView tv = new TextView(this);
        tv.setTextAppearance(this, R.style.FQCText);
        tv.setText(getTouchFWVersion());
        super.setContentView(tv);
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        return false;
    }

    private String getTouchFWVersion() {
        // A null config value selects the default path below.
        String str = mConfig.getConfigDataString("fqcsetting_TouchPanelFirmware_Path"); //files setted in FQC_Setting
        String FWVersion;
        BufferedReader in;
        try {
            in = new BufferedReader(new FileReader(
                    (str == null) ? "/sys/module/bu21018mwv/parameters/fw_version" :
                            str), 256);
            // Only the first line is used; readLine returns null when the file is empty.
            try {
                FWVersion = in.readLine();
            } finally {
                // The reader is closed even if readLine throws; an IOException from close also
                // falls through to the unavailable text.
                in.close();
            }
        } catch (IOException e) {
            FWVersion = getString(R.string.unavailable);
        }
        return FWVersion;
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
}
