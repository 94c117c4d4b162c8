/*
 * Shows the MAC address of eth0 by reading the first line of its sysfs address node when the
 * activity is created and putting it in textView1 after the prefix "MAC Address:". If opening or
 * reading the node throws, the label keeps its layout text and only a log line is written. To the
 * base class the screen reports test mode 1 and a fixed elapsed-time value.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.BufferedReader;
import java.io.FileReader;

public class ShowEthernet extends BaseActivity {

    private static final int COMPONENTS_MODE = 1;
    private static int COST_TIME = 100000;
    private static final String TAG = "FQC/ShowEthernet";
    private static String mUnavailable = "";
    private TextView text1;
    private String Path = "/sys/class/net/eth0/address";
    private String Info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.etherent);
        text1 = (TextView) findViewById(R.id.textView1);

        try {

            // The first line of the sysfs node holds the MAC address of eth0
            BufferedReader buf = new BufferedReader(new FileReader(Path), 256);
            try {

                // readLine returns null on an empty file, so the label then reads "MAC
                // Address:null".
                Info = buf.readLine();
                FQCLog.Logv("ShowEthernet_Info=" + Info);
                text1.setText("MAC Address:" + Info);

            } finally {
                buf.close();
            }
        } catch (Exception e) {
            FQCLog.Logv("ShowEthernet_Exception=" + Info);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        // Returns false whatever Activate is; nothing from the config is applied here.
        return false;
    }

    @Override
    public int getTestMode() {
        return COMPONENTS_MODE;
    }

    @Override
    public int getTestElapsedTime() {
        return COST_TIME;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {

        super.onPause();
    }

    protected void onResume() {

        super.onResume();

    }

}
