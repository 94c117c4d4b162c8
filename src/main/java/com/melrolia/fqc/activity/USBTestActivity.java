/*
 * Checks the USB port by watching battery-change broadcasts for a change in plug state in either
 * direction. onCreate saves the current ADB setting, forces it on, binds the views and registers
 * the receiver. onDestroy restores the saved value and unregisters. The receiver drives a small
 * state machine in mPreMode: the user is prompted to do the opposite of the first state seen, and
 * the next opposite change reports pass once, guarded by FLAG_PassOrFailDetermined.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.activity.view.USBStatus;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;

public class USBTestActivity extends BaseActivity {
	/**
	 * mPreMode holds one of the PRE_MODE_* values. DEFAULT means no broadcast has been seen yet,
	 * the *_INIT values record the state found first, and PLUGGED or REMOVED the state reached
	 * after the first change.
	 */
	private int mPreMode = PRE_MODE_DEFAULT;
	private int mMode = 0;
	private static int PRE_MODE_DEFAULT = 0;
	private static int PRE_MODE_REMOVED_INIT = 1;
	private static int PRE_MODE_PLUGGED = 2;
	private static int PRE_MODE_PLUGGED_INIT = 3;
	private static int PRE_MODE_REMOVED = 4;

	private ImageView imgView, mUserView;
	private TextView mTestText;
	private USBStatus usb_status;
	private static final int COMPONENTS_MODE = 2;
	private static final int COST_TIME = 10000;
	private boolean FLAG_PassOrFailDetermined = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The previous ADB_ENABLED value is captured before it is set to 1, so that onDestroy can
		// put it back.
		mMode = getMode();
		setMode(1);
		initViews();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current plug
		// state right away, and that first delivery sets the initial mode.
		this.registerReceiver(mUSBconnectReceiver, mIntentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		setMode(mMode);
		unregisterReceiver(mUSBconnectReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	private void setMode(int mode) {
		Settings.Secure
				.putInt(getContentResolver(), Settings.Secure.ADB_ENABLED, mode);
	}	
	/**
	 * Returns 0 when ADB_ENABLED has no stored value.
	 */
	private int getMode() {
		int mode = 0;
		try {
			mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED);
		} catch (SettingNotFoundException e) {
			// do nothing
		}
		return mode;
	}
	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}

	private BroadcastReceiver mUSBconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			FQCLog.Logv("ShowUSB, action = " + action);
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// A missing extra reads as 0, which the branches below treat as unplugged.
				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,0);
				FQCLog.Logv("plugged=" + plugged);
				// Example: unplugged at start moves DEFAULT to REMOVED_INIT with an insert prompt.
				// Plugging in USB then moves it to PLUGGED with a remove prompt, and the next
				// unplugged broadcast passes.
				if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
					if (PRE_MODE_REMOVED_INIT == mPreMode) {
						mPreMode = PRE_MODE_PLUGGED;
						USBConnect();
					} else if (PRE_MODE_DEFAULT == mPreMode) {
						mPreMode = PRE_MODE_PLUGGED_INIT;
						USBConnect();
					} else if (PRE_MODE_REMOVED == mPreMode) {
						if(!FLAG_PassOrFailDetermined)
						{
							showFinishedDialog(AUTO_TEST_PASS, true);
							FLAG_PassOrFailDetermined = true;
						}
					}
				} else if (plugged < BatteryManager.BATTERY_PLUGGED_AC) {
					if (PRE_MODE_PLUGGED == mPreMode) {
						if(!FLAG_PassOrFailDetermined)
						{
							showFinishedDialog(AUTO_TEST_PASS, true);
							FLAG_PassOrFailDetermined = true;
						}
					} else if (PRE_MODE_PLUGGED_INIT == mPreMode) {
						mPreMode = PRE_MODE_REMOVED;
						USBDisconnect();
					} else if (PRE_MODE_DEFAULT == mPreMode) {
						mPreMode = PRE_MODE_REMOVED_INIT;
						USBDisconnect();
					}
				} else if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
					if (PRE_MODE_REMOVED_INIT == mPreMode) {
						mPreMode = PRE_MODE_PLUGGED;
						DCRemove();
					} else if (PRE_MODE_DEFAULT == mPreMode) {
						mPreMode = PRE_MODE_PLUGGED_INIT;
						DCRemove();
					} else if (PRE_MODE_REMOVED == mPreMode) {
						if(!FLAG_PassOrFailDetermined)
						{
							showFinishedDialog(AUTO_TEST_PASS, true);
							FLAG_PassOrFailDetermined = true;
						}
					}
				}
			}
		}
	};

	public void USBConnecting() {
		mTestText.setText("");
		imgView.setImageResource(R.drawable.stat_sys_data_usb_on);
	}

	public void USBDisconnecting() {
		mTestText.setText("");
		imgView.setImageResource(R.drawable.stat_sys_data_usb_off);
	}

	public void USBConnect() {
		mTestText.setText(R.string.usb_step_remove);
		imgView.setImageResource(R.drawable.stat_sys_data_usb_on);
		// The guide picture is copied from the usb_out view in the layout, so the usb layout must
		// contain both usb_out and usb_in.
		mUserView.setImageDrawable(((ImageView) findViewById(R.id.usb_out))
				.getDrawable());
	}

	public void USBDisconnect() {
		mTestText.setText(R.string.usb_step_insert);
		imgView.setImageResource(R.drawable.stat_sys_data_usb_off);
		mUserView.setImageDrawable(((ImageView) findViewById(R.id.usb_in))
				.getDrawable());
	}

	public void DCRemove() {
		mTestText.setText(R.string.dcjacktest_remove);
	}

	private void initViews() {
		// The views must be bound here, before any broadcast reaches the receiver, because its
		// handlers write to them.
		this.setContentView(LayoutResourceHelper.getResource("usb"));
		mTestText = (TextView) findViewById(R.id.test_text0);
		mTestText.setText(R.string.usb_step_insert);

		mUserView = (ImageView) findViewById(R.id.userinfo);
		imgView = (ImageView) findViewById(R.id.imgView);
	}
}
