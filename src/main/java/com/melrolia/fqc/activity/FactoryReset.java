/*
 * Runs a factory reset test step. On each resume it disables the power key and listens for battery
 * broadcasts. When the computed charge is below 30 percent it shows a low-battery message;
 * otherwise it shows a confirmation dialog unless the user has already cancelled it. Confirming
 * either starts a storage-format-and-reset service or erases the device through the device policy
 * manager, and asks for device admin activation first if needed. Pausing restores the power key
 * and stops listening.
 */
package com.melrolia.fqc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.internal.os.storage.ExternalStorageFormatter;
import com.melrolia.fqc.FQCDeviceAdminReceiver;
import com.melrolia.fqc.R;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.MarkPowerKey;

public class FactoryReset extends Activity {
	private static final int SHOW_DIALOG = 11;
	private AlertDialog mDialog;
	public static final String FACTORY_RESET_STRING_FLAG = "FactoryReset";
	/**
	 * Read from configuration in onCreate; chooses which reset path the OK button takes.
	 */
	private boolean mFormatSDcard = false;
	private  String mAction = "android.intent.action.FQC_MASTER_CLEAR";
	/**
	 * Set once the user presses Cancel, so later battery broadcasts never bring the dialog back.
	 */
	private boolean mIsCheckFalse = false;
	private static final int COST_TIME = 2000;
	private static final int COMPONENTS_MODE = 1;
	private int currentAPIVersion = 0;

	// add for device admin manager
	private DevicePolicyManager mDPM;
	private ComponentName mDeviceAdmin;
	private final int REQUEST_DEVICE_ADMIN = 901;
	
	private TextView mLowBatteryText;
	private int level; 
	private int scale;
	/**
	 * Charge in percent, from level * 100 / scale; it stays 0 until the first battery broadcast is
	 * handled.
	 */
	private int mBatteryCapacity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLowBatteryText = new TextView(this);

		currentAPIVersion = Build.VERSION.SDK_INT;

		// get device manager object and ComponentName
		mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
		mDeviceAdmin = new ComponentName(FactoryReset.this, FQCDeviceAdminReceiver.class);

		FQCConfig mConfig = new DataBaseConfig(getApplicationContext());
		// A null or empty configured action leaves mAction as an empty string; any other value
		// replaces the default.
		String sAction = mConfig.getConfigDataString("fqcsetting_FactoryReset_Action");
		mFormatSDcard = mConfig.getConfigFunctionEnable("fqcsetting_FactoryReset_FormatSDcard");
		if(sAction == null || sAction.length()==0)
			mAction = "";
		else
		{
			mAction = sAction;
			FQCLog.Logv("FactoryReset mAction replace:" + mAction);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case SHOW_DIALOG:
			// showDialog creates this dialog once and caches it, so mDialog also tells the battery
			// receiver whether it was built and is showing.
			mDialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.alert_dialog_factory_title)
			.setMessage(R.string.reset_factory_prompt_info_txt)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					FQCLog.Logv("Factory Reset! mFormatSDcard="+mFormatSDcard);
					if(mFormatSDcard)
					{
						Log.i("jdoe fqc FactoryReset", "mFormatSDcard");
						FQCLog.Logv("Factory Reset and format sdcard!");
						Intent intent = new Intent("com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET");
						intent.setComponent(ExternalStorageFormatter.COMPONENT_NAME);
						startService(intent);
					}
					else
					{
						// use device admin to replace clear command
						Log.i("jdoe fqc FactoryReset", "isFROYO");
						// wipeData needs this app to be an active device admin; without it the
						// user is sent to the activation screen, and onActivityResult finishes the
						// wipe.
						if(!mDPM.isAdminActive(mDeviceAdmin))
						{
							Log.i("jdoe fqc FactoryReset", "!mDPM.isAdminActive(mDeviceAdmin)");
							Intent adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
							adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
							adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
								"In order to perform Factory Reset, FQC must get Device Admin permission, Please Select Activate");

							startActivityForResult(adminIntent, REQUEST_DEVICE_ADMIN);
						}
						else
						{
							Log.i("jdoe fqc FactoryReset", "mDPM.wipeData(0);");
							mDPM.wipeData(0);
						}
					}
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					FQCLog.Logv("Click false");
					mIsCheckFalse = true;
					// Cancelling still reports RESULT_OK to the caller and closes the screen
					// without a reset.
					setResult(RESULT_OK);
					finish();
				}
			})
			.create();
			return mDialog;

		}

		return super.onCreateDialog(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	      // The power key stays disabled only while this screen is in front; onPause re-enables
	      // it, so these two calls must stay paired.
	      MarkPowerKey.disablePowerKey();
	      
	      IntentFilter iFilter = new IntentFilter(); 
	      iFilter.addAction(Intent.ACTION_BATTERY_CHANGED); 
	      // Battery-changed is a sticky broadcast, so registering delivers the current state at
	      // once and the dialog or warning appears without waiting for a change.
	      registerReceiver(mBatteryInfoReceiver, iFilter); 
	    
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MarkPowerKey.enablePowerKey();
		// Must match the register in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mBatteryInfoReceiver);

	}

	  private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
          public void onReceive(Context context, Intent intent) {
        	  
             String action = intent.getAction();
             FQCLog.Logv("getBatteryInfo, action = " + action);
              if (Intent.ACTION_BATTERY_CHANGED.equals(action)){
                  	level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                  	scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                  	// Integer percent with missing extras defaulting to level 0 and scale 100,
                  	// e.g. level 45 and scale 100 give 45 and the dialog, while level 25 gives 25
                  	// and the low-battery text.
                  	mBatteryCapacity = (level * 100)/scale;
                  	FQCLog.Logv("getBatteryInfo, level = " + level);
                  	FQCLog.Logv("getBatteryInfo, scale = " + scale);                  	
                  	FQCLog.Logv("getBatteryInfo, mBatteryCapacity = " + mBatteryCapacity);
                 }
              
              //check battery level		
              if(mBatteryCapacity<30)
              {
	                FQCLog.Logv("mBatteryCapacity<30%");
	                //popup messagebox foe Battery low
	                mLowBatteryText.setText(getResources().getString(R.string.LowBatteryString));
	                // Replaces the whole content view with the warning text; the dialog is not
	                // dismissed here if it is already open.
	                setContentView(mLowBatteryText);
              }
              else
              {
            	    FQCLog.Logv("Battery Capicity is OK");
            	   if (!mIsCheckFalse)
            	      {
            		        if(mDialog!=null)
            	        	{
            	        		if(!mDialog.isShowing()){
            	                 	FQCLog.Logv("SHOW_DIALOG");
            	                 	showDialog(SHOW_DIALOG);        		
            	        		}
            	        	}
            	        	else
            	        	{
            	        		FQCLog.Logv("SHOW_DIALOG");
            	             	showDialog(SHOW_DIALOG);
            	        	}
            	       }
              }

          }
      };  	

	/**
	 * Waits five seconds on a background thread and then erases the device; if the sleep is
	 * interrupted it skips the wipe but still returns true.
	 */
	private class DoWipeDataTask extends AsyncTask<Boolean, Integer, Boolean> 
	{
		@Override
		protected Boolean doInBackground(Boolean... funcArgs) 
		{
			try
			{
				Log.i("jdoe fqc FactoryReset", "DoWipeDataTask, Sleep");
				Thread.sleep(5000);
				mDPM.wipeData(0);
				Log.i("jdoe fqc FactoryReset", "DoWipeDataTask, mDPM.wipeData(0);");
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				Log.i("jdoe fqc FactoryReset", "DoWipeDataTask, Fail");
			}
			return true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("jdoe fqc FactoryReset", "onActivityResult");
		
		switch(requestCode)
		{
			case REQUEST_DEVICE_ADMIN:
				Log.i("jdoe fqc FactoryReset", "RESULT_Got_Admin");
				if(resultCode == Activity.RESULT_OK)
				{
					Log.i("jdoe fqc FactoryReset", "Execute DoWipeDataTask");
					
					// Wipes only when the admin request returns RESULT_OK; a refusal leaves the
					// screen with the dialog closed.
					mDPM.wipeData(0);
				}
				break;
		}

	}
}
