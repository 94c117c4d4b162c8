/*
 * Toggles an LED by running operator-configured shell command strings, with a button that flips
 * between on and off. A click posts a message to a shared static handler, carrying this activity
 * as msg.obj. The handler then calls TurnOnLED or TurnOffLED on that activity. Each of these runs
 * its command on a new thread, guarded by a one-permit semaphore. setParamsByConfig supplies the
 * on and off commands and the reported elapsed time. onPause attempts to switch the LED off.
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
import java.util.concurrent.Semaphore;

public class ShowTouchKeyLED extends BaseActivity {
	private static final String		TAG			= "ShowTouchKeyLED";
	private static final int 		COMPONENTS_MODE = 1;
	
	private int						COST_TIME		= 20000;
	private static final int		MSG_TURN_ON_LED	= 0;
	private static final int		MSG_TURN_OFF_LED	= 1;
	
	private LinearLayout			m_llLayout;
	private ShowTouchKeyLED			m_This;
	private TextView				m_tvText;
	private Button					m_btnSwitch;
	/**
	 * One permit, so only one command runs at a time. A toggle requested while a command is still
	 * running is dropped, not queued. The worker thread releases the permit once the command
	 * returns.
	 */
	private Semaphore				m_sSwitchLock	= new Semaphore(1);
	private boolean					m_bLEDOn		= false;
	private String                   				m_sOn				= "";
	private String					m_sOff			= "";
	/**
	 * The handler is static, so it finds its activity through msg.obj. Messages with a null obj
	 * are ignored.
	 */
	private static Handler m_hHandler	= new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {
			ShowTouchKeyLED obj = (ShowTouchKeyLED) (msg.obj);
			if (obj != null)
			{
				Log.d(TAG,	"Object ClassName : "	+ msg.obj.getClass().getName());
				switch (msg.what) {
					case MSG_TURN_ON_LED:
						obj.TurnOnLED();
						break;
					case MSG_TURN_OFF_LED:
						obj.TurnOffLED();
						break;
					default:
						break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_This = this;
		m_llLayout = new LinearLayout(this);
		m_llLayout.setOrientation(LinearLayout.VERTICAL);
		m_tvText = new TextView(this);
		m_tvText.setText(R.string.ShowTouchKeyLED_title);
		m_tvText.setTextAppearance(this, R.style.FQCText);
		m_btnSwitch = new Button(this);
		m_btnSwitch.setText(R.string.ShowTouchKeyLED_TurnOn);
		m_btnSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = m_This;
				// The current flag picks the message; it changes only when the handler's command
				// starts.
				msg.what = (m_bLEDOn)? MSG_TURN_OFF_LED : MSG_TURN_ON_LED;
				m_hHandler.sendMessage(msg);
			}
		});

		m_llLayout.addView(m_tvText);
		m_llLayout.addView(m_btnSwitch);
		setContentView(m_llLayout);
	}

	public int getTestElapsedTime() {
		return COST_TIME;
	}

	public int getTestMode() {
		return COMPONENTS_MODE;
	}
	
	@Override
	protected void onPause() {
        	// If an on or off command is still running, tryAcquire fails and the off command is
        	// skipped.
        	TurnOffLED();
		super.onPause();
	}

    	@Override
	protected void onResume() {
        	super.onResume();
    	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		String sOn = mConfig.getConfigDataString("fqcsetting_ShowTouchKeyLED_LEDOn");
		if (sOn != null)
		{
			m_sOn = sOn;
		}
		else
		{
			Log.d(TAG, "LEDOn Command is NULL");
		}

		String sOff = mConfig.getConfigDataString("fqcsetting_ShowTouchKeyLED_LEDOff");
		if (sOff != null)
		{
			m_sOff = sOff;
		}
		else
		{
			Log.d(TAG, "LEDOff Command is NULL");
		}

		String expiration = mConfig.getConfigDataString("fqcsetting_ShowTouchKeyLED_ElapsedTime");
		if (expiration != null) {
			try {
				COST_TIME = Integer.parseInt(expiration);
			} catch (Exception e) {
				COST_TIME = 20000;
			}
		}

		return false;
	}

	private void TurnOnLED()
	{
		if (m_sSwitchLock.tryAcquire())
		{
			// The flag and the button label change before the command runs. They show the new
			// state even if the command fails.
			m_bLEDOn = true;
			m_btnSwitch.setText(R.string.ShowTouchKeyLED_TurnOff);
			new Thread(new Runnable() {
				public void run() {
					do_exec(m_sOn);
					m_sSwitchLock.release();
				}
			}).start();
		}
	}

	private void TurnOffLED()
	{
		if (m_sSwitchLock.tryAcquire())
		{
			m_bLEDOn = false;
			m_btnSwitch.setText(R.string.ShowTouchKeyLED_TurnOn);
			new Thread(new Runnable() {
				public void run() {
					do_exec(m_sOff);
					m_sSwitchLock.release();
				}
			}).start();
		}
	}
	
	/**
	 * Runs cmd through "/system/bin/sh -c" and reads the command's stdout. The lines are joined
	 * with no separator, so output "a" then "b" gives "ab". It then waits for the process to exit.
	 * Any exception is logged, and whatever was read so far is returned.
	 */
	private String do_exec(String cmd){
		 String s = "" ;
	     try {
		 	String[] cmd_ = new String[] { "/system/bin/sh" , "-c" , cmd };
		 	
		 	Process p = Runtime.getRuntime().exec(cmd_);
		 	BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream())); 
		 	String line = null;
		 	while ((line = in.readLine()) != null) {
			 s += line;
			 Log.e(TAG, line);
		 	}
		 	p.waitFor();
		 	in.close();
		 	p.destroy();
		 } catch (Exception e) {
			 Log.e(TAG, "error = "+e.getMessage());
		 }
		 return s ;
	}
	

}
