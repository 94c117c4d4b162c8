/*
 * A test screen with one button that turns the LEDs on both sides on or off by writing brightness
 * values to sysfs LED control files through shell commands. A click posts a message to a static
 * handler, which calls back into the activity to run the on or off commands. Each switch runs its
 * command list on a new thread while holding a one-permit semaphore, so a click during a running
 * switch is dropped. The command lists stay empty until setParamsByConfig runs, so an earlier
 * switch writes nothing.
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
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ShowBothSideLED extends BaseActivity {
	private static final String TAG = "ShowBothSideLED";
	private static final int COMPONENTS_MODE = 1;
	private static final int MSG_TURN_ON_LED = 0;
	private static final int MSG_TURN_OFF_LED = 1;
	
	/**
	 * Default value for getTestElapsedTime; it is replaced when the configured value parses as an
	 * integer, e.g. "15000" gives 15000.
	 */
	private int COST_TIME = 10000;
	private boolean m_bLEDOn = false;
	private LinearLayout m_llLayout;
	private TextView m_tvText;
	private Button m_btnSwitch;
	private ShowBothSideLED m_This;
	/**
	 * With one permit at most one switch thread runs; tryAcquire drops a request rather than
	 * queueing it.
	 */
	private Semaphore m_sSwitchLock = new Semaphore(1);
	private ArrayList<String> m_LEDOnList = new ArrayList<String>();
	private ArrayList<String> m_LEDOffList = new ArrayList<String>();
	@Override  
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		m_This = this;
		this.m_llLayout = new LinearLayout(this);
		this.m_llLayout.setOrientation(LinearLayout.VERTICAL);
		this.m_tvText= new TextView(this);
        this.m_tvText.setText(R.string.ShowBothSideLED_title);
        this.m_tvText.setTextAppearance(this, R.style.FQCText);
        this.m_btnSwitch= new Button(this);
        this.m_btnSwitch.setText(R.string.ShowBothSideLED_TurnOn);
        this.m_btnSwitch.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = m_This;
				// The choice follows the current flag, which is set as soon as a switch starts, so
				// a second click during an on-switch asks for off and is dropped while the lock is
				// held.
				msg.what = m_bLEDOn?MSG_TURN_OFF_LED:MSG_TURN_ON_LED;
				m_hHandler.sendMessage(msg);
			}
        	
        });
        this.m_llLayout.addView(this.m_tvText);
        this.m_llLayout.addView(this.m_btnSwitch);
        this.setContentView(this.m_llLayout);   
	}
	@Override
	public int getTestElapsedTime() {
		return COST_TIME;
	}
	@Override
	public int getTestMode() {
		return COMPONENTS_MODE;
	}
	@Override
	protected void onPause(){
		// The off commands are sent only if no switch is in progress; otherwise this call does
		// nothing.
		this.TurnOffLED();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		// Three indices for each of the l and r prefixes give six on and six off commands in
		// matching order; each call appends six more.
		for(int i = 1; i <= 3; i ++) {
			this.m_LEDOnList.add("echo \"200 200 200 200 200 200 200 200 200\" > sys/class/leds/l" + Integer.toString(i) + "d1/device/leds_control");
			this.m_LEDOffList.add("echo \"0 0 0 0 0 0 0 0 0\" > sys/class/leds/l" + Integer.toString(i) + "d1/device/leds_control");
			this.m_LEDOnList.add("echo \"200 200 200 200 200 200 200 200 200\" > sys/class/leds/r" + Integer.toString(i) + "d1/device/leds_control");
			this.m_LEDOffList.add("echo \"0 0 0 0 0 0 0 0 0\" > sys/class/leds/r" + Integer.toString(i) + "d1/device/leds_control");
		}
		String tmp = this.mConfig.getConfigDataString("fqcsetting_ShowBothSideLED_ElapsedTime");
		if(tmp != null) {
			try {
				this.COST_TIME = Integer.parseInt(tmp);
			} catch (Exception e) {
				// keep the default elapsed time
			}
		}
		// A parse failure leaves the default of 10000.
		return false;
	}	
	private void TurnOnLED() {
		if(this.m_sSwitchLock.tryAcquire()) {
			// The flag follows the switch that runs, not the click.
			this.m_bLEDOn = true;
			this.m_btnSwitch.setText(R.string.ShowBothSideLED_TurnOff);
			new Thread(new Runnable(){

				@Override
				public void run() {
					for(String OnCmd : m_LEDOnList) {
						do_exec(OnCmd);
					}
					// Released only after the last command finishes, so the next click can start a
					// switch.
					m_sSwitchLock.release();
				}
				
			}).start();
		}
	}
	private void TurnOffLED() {
		if(this.m_sSwitchLock.tryAcquire()) {
			this.m_bLEDOn = false;
			this.m_btnSwitch.setText(R.string.ShowBothSideLED_TurnOn);
			new Thread(new Runnable(){

				@Override
				public void run() {
					for(String OffCmd : m_LEDOffList) {
						do_exec(OffCmd);
					}
					m_sSwitchLock.release();
				}
				
			}).start();
		}
	}
	private static Handler m_hHandler = new Handler(){
		@Override
		public synchronized void handleMessage(Message msg) {
				// The activity comes from the message itself, so the static handler keeps no
				// reference to it; a message without one is ignored.
				ShowBothSideLED obj = (ShowBothSideLED)msg.obj;
				if (obj != null) {
					Log.d(TAG, "Object ClassName : " + msg.obj.getClass().getName());
					switch(msg.what){
					    case MSG_TURN_ON_LED:
					    	obj.TurnOnLED();
					    break;
					    case MSG_TURN_OFF_LED:
					    	obj.TurnOffLED();
					    break;
					}
				}
		}
	};
	// Runs the command through the shell and returns its collected output
	private String do_exec(String cmd) {
		String tmp = "";
		try {
			// Running through sh -c lets the shell handle the ">" redirection.
			String[] CMDS = { "/system/bin/sh", "-c", cmd };
			Process PIDQuery = Runtime.getRuntime().exec(CMDS);
			BufferedReader reader = new BufferedReader(new InputStreamReader(PIDQuery.getInputStream()));
			String Line = "";
			while ((Line = reader.readLine()) != null) {
				// Output lines are joined with no separator.
				tmp += Line;
				Log.e(TAG, Line);
			}
			// Waiting here makes each command finish before the loop starts the next.
			PIDQuery.waitFor();
			reader.close();
			PIDQuery.destroy();
		}
		catch (Exception e) {
			// On failure the output collected so far is returned, possibly empty.
			Log.e(TAG, "error = " + e.getMessage());
		}
		return tmp;
	}
}
