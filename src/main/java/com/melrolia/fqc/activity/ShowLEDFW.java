/*
 * Drives the device notification LED through a sequence of colors and then closes the activity
 * with a result. onCreate reads a switch interval, a comma-separated color list and a round count
 * from the launching intent. StartTask then creates a Timer whose task fires at once and again
 * every interval. Each tick only posts LEDlightStageChange to LEDlightStageHandler, so each color
 * change runs on the main thread, where ColorCodeFlashLight replaces one LED notification with the
 * next color. With no color list the handler shows red, green and blue and stops on the fourth
 * tick; otherwise it walks the list for the given number of rounds. TurnOffColorCodeFlashLight
 * ends both paths with RESULT_OK, while Back ends with RESULT_CANCELED.
 */
package com.melrolia.fqc.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.util.Timer;
import java.util.TimerTask;

public class ShowLEDFW extends BaseActivity {
    private static final int COMPONENTS_MODE = 1;
    private static final int COST_TIME = 9000;
    private static final int COUNT_DOWN = 15;
    public static final int LEDlightStageChange = 101;
    public static final String TAG = "ShowLEDActivity";
    private Timer LEDlightStageTimer;
    private String[] ViaFWColorSupportedCodeArray;
    private NotificationManager mNotificationManager;
    private Runnable mRunnable;
    private Thread mThread;
    /**
     * Tick counter for the fixed red, green, blue sequence: values 0 to 2 pick a color and 3 ends
     * the test.
     */
    private int LEDlightStageCount = 0;
    private int ViaFWColorSwitchRounds = 1;
    private int ViaFWColorSwitchInterval = 2000;
    private String ViaFWColorSupported = "";
    /**
     * Config-mode position: CountColorSupported indexes the color array and wraps to 0 at its end,
     * which raises CountColorSwitchRounds by one.
     */
    private int CountColorSwitchRounds = 0;
    private int CountColorSupported = 0;
    @SuppressLint("HandlerLeak")
	Handler mHandler =
            new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    mThread = new Thread(mRunnable);

                    try
                    {
                        mThread.setPriority(Thread.NORM_PRIORITY);
                        mThread.start();
                    }
                    catch(Exception ex)
                    {
                    	FQCLog.Loge("ShowLED Exception:" + ex.getMessage());
                    }
                    super.handleMessage(msg);
                }
            };
    
    /**
     * Bound to the thread that creates the activity, the main thread, so ticks sent from the
     * Timer's background thread are handled here one at a time and in order.
     */
    @SuppressLint("HandlerLeak")
	private Handler LEDlightStageHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            Log.i(TAG, "LEDlightStageHandler");
            switch (msg.what) 
            {
                case LEDlightStageChange:
                	
                	if(ViaFWColorSupported.equalsIgnoreCase(""))
                	{
                		Log.i(TAG, "ColorCodeFlashLight: RGB Mode");
                		 switch(LEDlightStageCount)
                         {
                         	case 0:
                         		Log.i(TAG,"ColorCodeFlashLight(Color.RED, LED Should show Red); START");
                         		ColorCodeFlashLight(Color.RED, "LED Should show Red");
                         		break;
                         	case 1:
                         		Log.i(TAG,"ColorCodeFlashLight(Color.GREEN, LED Should show GREEN); START");
                         		ColorCodeFlashLight(Color.GREEN, "LED Should show GREEN");
                         		break;
                         	case 2:
                         		Log.i(TAG,"ColorCodeFlashLight(Color.BLUE, LED Should show BLUE); START");
                         		ColorCodeFlashLight(Color.BLUE, "LED Should show BLUE");
                         		break;
                         	case 3:
                         		Log.i(TAG, "To TurnOffColorCodeFlashLight()");
                         		TurnOffColorCodeFlashLight();
                         		break;
                         	default:
                         		break;
                         }
                         // The counter keeps rising past 3, but stage 3 has already finished the
                         // activity.
                         LEDlightStageCount++;
                	}//RGB mode
                	else
                	{
                		Log.i(TAG,"ColorCodeFlashLight: Color code by Config Mode");
                		// With colors "#FF0000,#00FF00" and 2 rounds, ticks one to four show red,
                		// green, red, green. After the fourth tick the round count equals 2, so
                		// the fifth tick turns the LED off and finishes.
                		if(CountColorSwitchRounds < ViaFWColorSwitchRounds)
                		{
                			if(CountColorSupported<ViaFWColorSupportedCodeArray.length)
                			{
                				Log.i(TAG,"LED Should show ="+ViaFWColorSupportedCodeArray[CountColorSupported]);
    	            			// Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name and
    	            			// throws IllegalArgumentException otherwise; split does not trim,
    	            			// so entries must have no spaces around the commas.
    	            			ColorCodeFlashLight(Color.parseColor(ViaFWColorSupportedCodeArray[CountColorSupported]),"LED Should show ="+ViaFWColorSupportedCodeArray[CountColorSupported]);
    	            			CountColorSupported++;
    	            			if(CountColorSupported == ViaFWColorSupportedCodeArray.length)
    	            			{
    	            				CountColorSwitchRounds++;
    	            				CountColorSupported=0;
    	            			}
                			}
                		}//CountColorSwitchRounds < ViaFWColorSwitchRounds
                		else
                		{
                			TurnOffColorCodeFlashLight();
                		}
                	} //Color code by Config Mode
                	break;
                default:
                   break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.i(TAG, "Call ShowLEDFW onCreate");
        
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setTextAppearance(this, R.style.FQCText);
        tv.setText(R.string.ShowLED_comments);
        setContentView(tv);
        
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
        
        /* get color interval, colors and rounds by intent */
        Bundle b = getIntent().getExtras();
        // A missing key yields 0 from getInt; the interval becomes the Timer period, which must be
        // positive or schedule throws IllegalArgumentException.
        ViaFWColorSwitchInterval = b.getInt("ChangeColorInterval");
        ViaFWColorSupported= b.getString("ViaFWColorSupported");
        ViaFWColorSwitchRounds = b.getInt("ViaFWColorSwitchRounds");
        Log.i(TAG,"Call ShowLEDFW onCreate ChangeColorInterval="+ViaFWColorSwitchInterval);
        Log.i(TAG,"Call ShowLEDFW onCreate ViaFWColorSupported="+ViaFWColorSupported);
        Log.i(TAG,"Call ShowLEDFW onCreate ViaFWColorSwitchRounds="+ViaFWColorSwitchRounds);
        ViaFWColorSupportedCodeArray = ViaFWColorSupported.split(",");
        
        StartTask(ViaFWColorSwitchInterval,ViaFWColorSupported);
        Log.i(TAG,"Call ShowLEDFW onCreate StartTask(ChangeColorInterval");
    }
    
    @Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}
    
    public void StartTask(int ChangeColorInterval, String ViaFWColorSupported)
    {
    	
    	// Resetting to 0 makes the RGB sequence begin at red.
    	LEDlightStageCount = 0;
    	LEDlightStageTimer = new Timer();
    	DelaySetStage(ChangeColorInterval,ViaFWColorSupported);
    }
    
    public void StopTask()
    {
    	TurnOffColorCodeFlashLight();
    }
    
  //Turn on the LED light in the given color through a notification
    private void ColorCodeFlashLight(int ColorCode, String NotificationText)
    {
		@SuppressWarnings("deprecation")
		Notification.Builder nb = new Notification.Builder(this)
		.setAutoCancel(false) 
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setContentTitle(NotificationText) 
		.setContentText(NotificationText)       
		.setLights(ColorCode, 1,0);
		
		// Tapping the notification reopens this activity.
		Intent intent = new Intent(this, ShowLEDFW.class); 
		PendingIntent pendingIntent = PendingIntent.getActivity( 
				this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		nb.setContentIntent(pendingIntent); 
		
		Notification note = nb.build();
		
		note.icon = R.drawable.icon;
		note.defaults = 0;
		// FLAG_SHOW_LIGHTS makes the LED use ledARGB; an on time of 1 ms with an off time of 0
		// keeps it steadily lit rather than blinking.
		note.flags = note.flags | Notification.FLAG_SHOW_LIGHTS;
		note.flags = note.flags | Notification.FLAG_AUTO_CANCEL;
    	note.ledARGB = ColorCode;
    	note.ledOnMS = 1;
    	note.ledOffMS = 0;
    	
    	// The fixed id 12 makes each call replace the previous notification, so only the newest
    	// color is lit.
    	mNotificationManager.notify(12,note); 
    	
    }
    private void TurnOffColorCodeFlashLight()
    {
    	LEDlightStageTimer.cancel();//Doesn't cancel "current" fire time
    	Log.i(TAG,"TurnOffColorCodeFlashLight");
    	 // Removing the notifications switches the LED off before the activity finishes with
    	 // RESULT_OK.
    	 mNotificationManager.cancelAll();
    	 Log.i(TAG,"Call ShowLEDFW To Finish");
             setResult(RESULT_OK);
 		finish(); 
    }
    protected void DelaySetStage(int DelayTime,String ViaFWColorSupported)
    {
    	// Delay 0 shows the first color at once, and later ticks follow every DelayTime ms. The
    	// ViaFWColorSupported argument is not read here.
    	LEDlightStageTimer.schedule(new TimerTask() 
    	{
	        @Override
	        public void run() 
	        {
	        	LEDlightStageHandler.sendEmptyMessage(LEDlightStageChange);
	        }
    	}, 0, DelayTime);
    }
    @Override
    public void onBackPressed() 
    {
    	// Same teardown as TurnOffColorCodeFlashLight, but RESULT_CANCELED tells the caller that
    	// the sequence was cut short.
    	LEDlightStageTimer.cancel();//Doesn't cancel "current" fire time
    	mNotificationManager.cancelAll();
    	setResult(RESULT_CANCELED);
		finish(); 
	}
}
