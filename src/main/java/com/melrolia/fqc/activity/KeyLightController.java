/*
 * Wraps the power service for a light test. The constructor creates a dim-screen wake lock that
 * osAcquire and osRelease pass through to. Both light setters send the same brightness value to an
 * IPowerManager method looked up by reflection, chosen from Build.VERSION.RELEASE. STOP_TEST is a
 * flag callers set and read.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.os.Build;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.util.Log;

import java.lang.reflect.Method;


public class KeyLightController extends TestItem {

	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private int isLightOn = 0;
	private boolean STOP_TEST = false;
			
	public void setKeyboardLight(boolean turnOn) {
		
		// isLightOn keeps the last requested value even when the reflective call fails, and that
		// value is what getIsLightOn reports.
		isLightOn = turnOn ? 0x80 : 0x00;

		IPowerManager power;
        Log.i("Brightness", "setKeyboardLight()+");
            
		try{  		
			power = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
			// The first two release parts are concatenated: "4.2.2" gives 42 and the override
			// method, while "4.1" gives 41 and setBacklightBrightness. A release with no dot
			// throws on number[1], which the catch swallows, so nothing is set.
			String[] number = Build.VERSION.RELEASE.split("\\.");
			String  version_number = number[0] + number[1];
			
			if (power != null) {
				
				if (Integer.parseInt(version_number)>= 42) {
			
					Method methodToFind=IPowerManager.class.getMethod("setTemporaryScreenBrightnessSettingOverride", int.class);
			    				   
					if (methodToFind==null) {
						Log.i("LightTest", "Method not found");
						} else {	
							methodToFind.invoke(power, isLightOn);
							}
			    		
				}
				else {
					IPowerManager.class.getMethod("setBacklightBrightness", int.class).invoke(power, isLightOn);	
				}
			 }		
		} // try
		catch (Exception e) {
		}
		Log.i("Brightness", "setKeyboardLight()-");
	}

	public void setButtonLight(boolean turnOn) {
	
		isLightOn = turnOn ? 0x80 : 0x00;

		
		Log.i("Brightness","setButtonLight()+");
		IPowerManager power;
		
		try{
			
			power = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
			String[] number = Build.VERSION.RELEASE.split("\\.");
			String  version_number = number[0] + number[1];
			
			if (power != null){	
			
				if (Integer.parseInt(version_number)>= 42){
					Method methodToFind=IPowerManager.class.getMethod("setTemporaryScreenBrightnessSettingOverride", int.class);
	    				   
		    		if (methodToFind==null) {
		    			Log.i("Brightness", "Method not found");
				    } else {	
				    	methodToFind.invoke(power, isLightOn);
					}
				} else {
						IPowerManager.class.getMethod("setBacklightBrightness", int.class).invoke(power, isLightOn);
				}			
				
			}//	power		
						 		
		} // try	
		catch(Exception e){
			// Unlike setKeyboardLight, a failure here returns before the closing log line.
			return;
		}
		
		Log.i("Brightness","setButtonLight()-");
	}
	
	public int getIsLightOn() {
		return isLightOn;
	}
	
	/**
	 * Wake locks are reference counted by default, so each osAcquire needs one osRelease, and
	 * releasing more times than acquired throws.
	 */
	public void osAcquire() {
		wl.acquire();
	}

	public void osRelease() {
		wl.release();
	}
	
	public KeyLightController(Context context) {
		super(context);
		
		int ACQ_WAKE_LOCK = PowerManager.SCREEN_DIM_WAKE_LOCK         // 0x00000006
				| PowerManager.ON_AFTER_RELEASE;              // 0x20000000
		 
		pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(ACQ_WAKE_LOCK, "KeyLightController");
	}

	@Override
	public String getTestItemText() {
		return null;
	}

	public void setSTOP_TEST(boolean stopYesorNo) {
	
		this.STOP_TEST = stopYesorNo;
		
	}
	
	public boolean getSTOP_TEST() {
		
		return this.STOP_TEST;

	}
}
