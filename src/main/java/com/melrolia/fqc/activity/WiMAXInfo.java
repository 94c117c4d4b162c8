/*
 * Shows WiMAX details chosen by the "info_type" intent extra: each view calls one native query,
 * then reads the result text from /data/result_info.txt and puts it in a single TextView. Type 1
 * (basic info) repeats every five seconds: nextShow schedules a one-shot TimerTask, the task posts
 * message 0 to the handler, and the handler re-queries, redraws and calls nextShow again. This
 * loop runs until onDestroy cancels the timer and drops any queued message. A bright-screen wake
 * lock is held from onCreate to onDestroy. Any touch opens a dialog whose buttons both close the
 * activity.
 */
package com.melrolia.fqc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melrolia.fqc.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class WiMAXInfo extends Activity {

	private static final String TAG = "WiMAXInfo";
    /**
     * Returns the native status code unchanged.
     */
    public int initWiMAX(){
    	return InitWiMaxJNI();
    }
    public int deinitWiMAX(){
    	return DeInitWiMAxJNI();
    }
	/**
	 * Latest native return code; it is only logged, never checked.
	 */
	private int ret;
    /**
     * Cancelled in onDestroy, after which this timer accepts no further tasks.
     */
    private Timer timer = new Timer();
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private TextView mInfoText;

    // Refreshes the basic information each time the timer fires
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		// The handler is built as a field of the activity, so it runs on the main thread,
    		// where the TextView may be updated.
    		ret = getBasicInfoJNI();
    		Log.i(TAG, "getBasicInfoJNI ret="+ret);
    		mInfoText.setText("<Basic Information>\n\n" + getResultInfo());
    		nextShow();
    	}
    };
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout, so the release in onDestroy is what turns the screen lock
        // off.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WiMAXTest");
        mWakeLock.acquire(); //keep screen on all the time
        
        setContentView(R.layout.wimaxinfo);        
        mInfoText = (TextView) findViewById(R.id.wimaxinfo_text);
        // Throws if the intent carries no extras; a missing key reads as 0, and any value other
        // than 1 to 4 leaves the text view unchanged.
        int info_type = getIntent().getExtras().getInt("info_type");
        if(info_type == 1){
    		ret = getBasicInfoJNI();
    		Log.i(TAG, "getBasicInfoJNI ret="+ret);
    		
    		mInfoText.setText("<Basic Information>\n\n" + getResultInfo());
    		// Only this view starts the periodic refresh; types 2 to 4 are read once.
    		nextShow();
	    }
        if(info_type == 2){
    		ret = getIPInfoJNI();
    		Log.i(TAG, "ret="+ret);
    		// These are the device's system properties, read only for display; an unset one is
    		// shown as an empty string.
    		String dns1 = SystemProperties.get("net.dns1");
    		Log.i(TAG, "dns1="+dns1);
    		String dns2 = SystemProperties.get("net.dns2");
    		Log.i(TAG, "dns2="+dns2);
    		if(dns1==null) dns1 = "";
    		if(dns2==null) dns2 = "";
    		mInfoText.setText("<IP Information>\n\n"+ getResultInfo() + "\nDNS1: "+dns1 + "\nDNS2: "+dns2);
            
    	}
        if(info_type == 3){
        	// This placeholder is replaced by the setText below within the same onCreate call.
        	mInfoText.setText("AP Information:");
    		ret = getAPInfoJNI();
    		Log.i(TAG, "getAPInfoJNI ret="+ret);
    		mInfoText.setText("<AP Information>\n\n"+ getResultInfo());
    	}
        if(info_type == 4){
        	mInfoText.setText("Debug Screen:");
    		ret = getDbgScreenJNI();
    		Log.i(TAG, "getDbgScreenJNI ret="+ret);
    		mInfoText.setText("<Debug Screen>\n\n"+ getResultInfo());
    	}   
        
    }
    
    private native int InitWiMaxJNI();
    private native int DeInitWiMAxJNI();    
    private native int getBasicInfoJNI();
    private native int getIPInfoJNI();
    private native int getAPInfoJNI();
    private native int getDbgScreenJNI();

    private String getResultInfo(){
    	// At most 512 characters are shown; longer file content is cut off.
    	char[] result = new char[512];
    	try {
    		BufferedReader br1 = new BufferedReader(new FileReader("/data/result_info.txt"), 512);
    		// One read may return fewer characters than the file holds, and unfilled slots stay
    		// '\0'.
    		int ret = br1.read(result, 0, 512);
    		Log.i(TAG,"read /data/result_info.txt ret="+ret+" result.length="+result.length);
    		br1.close();
    	}catch(IOException e){
    		Log.e(TAG, "/data/result_info.txt reade error!");
    	}
    	// The string covers the whole buffer, and trim() strips the '\0' padding: a 10-character
    	// file such as "RSSI: -60\n" leaves 502 null slots, all removed along with the trailing
    	// newline. After an IOException the buffer is all nulls, so the result is "".
    	String retStr = new String(result, 0, result.length);
    	return retStr.trim();
    }
    private void nextShow(){
    	TimerTask tTask = new TimerTask(){
    		public void run(){
    			handler.sendEmptyMessage(0);
    		}
    	};
    	// A one-shot 5000 ms delay. The task runs on the timer's background thread, so it only
    	// posts a message and leaves the view work to the handler.
    	timer.schedule(tTask, 5*1000);
    }
    
    private void Timer_Destroy(){
    	timer.cancel();
    	// a refresh already posted would schedule on the cancelled timer
    	handler.removeMessages(0);
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// Only the press opens the dialog; returning true consumes every touch event.
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		showDialog(0);	
    	}
    	return true;
    }
    protected Dialog onCreateDialog(int id) {
    	// The id is ignored, and both buttons call finish(), so either choice closes the screen.
    	return new AlertDialog.Builder(WiMAXInfo.this)
	        .setIcon(R.drawable.alert_dialog_icon)
	        .setTitle(R.string.alert_dialog_two_buttons_title)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	finish();
	            }
	        })
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	finish();
	            }
	        })
	        .create();
    }
    
    protected void onDestroy(){
    	super.onDestroy();
    	// Stops the refresh loop before the wake lock taken in onCreate is released.
    	Timer_Destroy();
    	mWakeLock.release();
    }
}
