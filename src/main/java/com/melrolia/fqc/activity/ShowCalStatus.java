/*
 * Shows the calibration state of the GSM and WCDMA radio parts as two text lines on a
 * components-mode test screen. onCreate fills both views once. Each line gets its "ok" string
 * followed by the stored status text when that text is non-null, and its "fail" string otherwise.
 * The test framework reads the mode and the time value through the two getters.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class ShowCalStatus extends BaseActivity {
	
	private final static int COMPONENTS_MODE =1;
    private final static int COST_TIME = 10000;
	
	private TextView GSMFailedInfo;
	private TextView CDMAFailedInfo;
	
	private String GSMstatus;
	private String WCDMAstatus;
	
	private boolean readGSMNV = false;
	private boolean readWCDMANV = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calstatus);
        
        GSMFailedInfo = (TextView) findViewById(R.id.GSMFailedInfo);
        CDMAFailedInfo = (TextView) findViewById(R.id.CDMAFailedInfo);
        
        // A null status counts as a failed read of the GSM setting, and the flag then picks the
        // fail text below.
        if(GSMstatus != null) {
        	readGSMNV = true;
        } else {
        	Log.i("caltest","Cannot read 2499 NV Settings");
        }
        
        if(WCDMAstatus !=null) {
        	readWCDMANV = true;
        } else{
        	Log.i("caltest","Cannot read NV 2500 Settings");
        }

        if(readGSMNV)
        { 
	        // The status text is appended straight after the ok string, with no separator added
	        // here.
	        GSMFailedInfo.setText(getResources().getString(R.string.showcalstatus_gsm_rf_ok) + GSMstatus);
        }
        else
        {
	        GSMFailedInfo.setText(getResources().getString(R.string.showcalstatus_gsm_rf_fail));
        }
        
        if(readWCDMANV){
	        CDMAFailedInfo.setText(getResources().getString(R.string.showcalstatus_wcdma_rf_ok) + WCDMAstatus);
        }else {
	        CDMAFailedInfo.setText(getResources().getString(R.string.showcalstatus_wcdma_rf_fail));
        }
        Log.i("caltest","read NV finish");
    }
    
    @Override
	protected boolean setParamsByConfig(boolean Activate) {
	    // Returns false, and no configuration value is read for this screen.
	    return false;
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
