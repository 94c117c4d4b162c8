/*
 * Checks a digital TV component by reading a file whose path comes from the configuration and
 * comparing its content with a configured pass value. setParamsByConfig must fill both settings
 * before onResume runs the check. onResume then posts a success or failure message to a handler on
 * the UI thread. The handler updates the status text and opens the framework's finished dialog,
 * pausing one second on success so the success text is seen first. The two do_exec methods run
 * external commands and collect their standard output as one string.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShowDTVTest extends BaseActivity {
    protected static final int MSG_BASE = 0;
    protected static final int MSG_SUCCESS = MSG_BASE;
    protected static final int MSG_FAIL = MSG_BASE + 1;
    
    private static final String TAG = "FQC_DTV_TEST";
    private static final int COMPONENTS_MODE = 0;
    private final int COST_TIME = 10000;
    private LinearLayout m_llLayout;
    private TextView m_tvText;
    private Button m_btnButton;
    private String m_sDTVPath;
    private String m_sDTVPassCondition;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_llLayout = new LinearLayout(this);
        m_llLayout.setOrientation(LinearLayout.VERTICAL);
        
        m_tvText = new TextView(this);
        m_tvText.setText(R.string.DTVTest_Start);
        
        m_tvText.setTextAppearance(this, R.style.FQCText);
        m_llLayout.addView(m_tvText);
        
        setContentView(m_llLayout);
        Log.d(TAG, "OnCreate");
    }
    
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // Starts false, so any exception, null output or mismatch ends as a failure.
        boolean bSuccess = false;
        try {
            // Reads the file through cat, and the result joins all output lines with no separator,
            // so a file holding "1" and a newline yields "1".
            String sRet = do_exec(new String[] {"cat", m_sDTVPath});
            Log.i(TAG, "mResult = " + sRet);
            // Trimming drops leading and trailing whitespace, so output " OK " matches a pass
            // condition of "OK"; the comparison is case-sensitive.
            if ( sRet != null && sRet.trim().equals(m_sDTVPassCondition)) {
                bSuccess = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "turnOn() error = " + e);
        }
        Message msg = new Message();
        if ( bSuccess ) {
            msg.what = MSG_SUCCESS;
        } else {
            msg.what = MSG_FAIL;
        }
        // The result goes through the handler instead of setting views here, so the text and
        // dialog change after this callback returns.
        m_hdrProc.sendMessage(msg);
        super.onResume();
    }
    
    private Handler m_hdrProc = new Handler() {

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SUCCESS:
                m_tvText.setText(R.string.DTVTest_Success);
                // Delays the pass dialog by 1000 ms so the success text is shown first, while the
                // fail case opens its dialog at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFinishedDialog(AUTO_TEST_PASS, true);
                    }
                }, 1000);
                break;
            case MSG_FAIL:
                m_tvText.setText(R.string.DTVTest_Fail);
                showFinishedDialog(AUTO_TEST_FAIL);
                break;
            }
        }
    };

    View.OnClickListener listenerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Message msg = new Message();
            if (v.getId() == m_btnButton.getId()) {
                msg.what = MSG_SUCCESS;
            }
            Log.d(TAG, "onClick()");          
            m_hdrProc.sendMessage(msg);
        }
    };

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        try {
            // Both keys are read inside one try, so an error on the first leaves both fields
            // unset, and the check in onResume then ends as a failure.
            m_sDTVPath = mConfig.getConfigDataString("fqcsetting_ShowDTVTest_DTVPath");
            m_sDTVPassCondition = mConfig.getConfigDataString("fqcsetting_ShowDTVTest_DTVPassCondition");
            Log.d(TAG, "DTVPath:" + m_sDTVPath);
            Log.d(TAG, "DTVPassCondition:" + m_sDTVPassCondition);
        } catch (Exception e) {
            Log.d(TAG, "XML Config Failed!!");
        }
        // Returns false on both the success and error paths.
        return false;
    }
    
    @Override
    public int getTestElapsedTime() {
        Log.d(TAG, "getTestElapsedTime");
        return COST_TIME;
    }

    @Override
    public int getTestMode() {
        Log.d(TAG, "getTestMode");
        return COMPONENTS_MODE;
    }
    
    // Runs the command through the shell and returns its output lines joined together.
    public String do_exec(String cmd) {
        String[] cmds = {"/system/bin/sh", "-c", cmd};
        return do_exec(cmds);
    }

    // Runs the program with the given arguments and returns its output lines joined together.
    private String do_exec(String[] cmds) {
        String s = "";
        try {
            Process p = Runtime.getRuntime().exec(cmds);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Waits for the command to exit before reading, so the output is read only after the
            // process ends.
            p.waitFor(); 
            String line = null;
            while ((line = in.readLine()) != null) {
                // Lines are joined without newlines, so "ab" and "cd" on two lines give "abcd".
                s += line;
                Log.e(TAG, line);
            }
            in.close();
            p.destroy();
        } catch (Exception e) {
            // On any error the text gathered so far is returned, which is the empty string if
            // nothing was read.
            Log.e(TAG, "error = " + e.getMessage());
        }
        return s;
    }

}
