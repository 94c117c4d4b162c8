/*
 * Runs a one-minute magnetometer calibration check: it shows live field readings and marks the
 * test passed once the sensor reports high accuracy. The listener is registered in onResume and
 * removed in onStop. It stores each reading and its accuracy in the fields the screen text is
 * built from. A pass is set by onAccuracyChanged, or by a touch while accuracy is high. A one-shot
 * Timer posts to handler after countDownTime to mark failure. nowStep makes the first of these
 * outcomes final, and a touch after that opens dialog 0.
 */
package com.melrolia.fqc.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.util.Timer;
import java.util.TimerTask;

public class ShowMagSensorCalibration extends BaseActivity {
	
	/**
	 * Value returned by getTestElapsedTime.
	 */
	private static final int COST_TIME = 10000;
	private SensorManager magSensorManager = null;
	private Sensor mMagSensor = null;
	private int mMagAccuracy = 0;
	/**
	 * 0 means the test is still waiting. The pass check or the timeout moves it forward by one.
	 */
	private int nowStep = 0;
	private static final int COMPONENTS_MODE = 1;
	
	// This is the actual x y z value
	private float mMagX = 0;
	private float mMagY = 0;
	private float mMagZ = 0;
	private float mMagIntensity = 0;

	private TextView mTextView;
	private TextView resultTextView;
	private static final String TAG = "MagSensorCalibrationView";
	/**
	 * Field magnitude as the Euclidean length of the three axes; for x=3, y=4 and z=0 it returns
	 * 5.
	 */
	private float calcIntensity(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

	private Timer timer = new Timer();
	/**
	 * Milliseconds until the timeout fails the test: 60000 is one minute.
	 */
	private int countDownTime = 60000;
	private boolean isTestOver = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		magSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		if (magSensorManager != null) {
			mMagSensor = magSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			setContentView(R.layout.magsen_calibration);
			mTextView = (TextView) findViewById(R.id.magtest_value);
			resultTextView = (TextView) findViewById(R.id.magtest_result);
			startTimer();
			if(mMagAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
				resultTextView.setText(R.string.calibrate_result_pass);
				Toast.makeText(this, R.string.calibrate_result_pass,
						Toast.LENGTH_LONG).show();
				Log.i(TAG, "nowStep: " + nowStep);
				nowStep++;
				Log.i(TAG, "nowStep: " + nowStep);
			}
		}
	}
	/**
	 * Created on the main thread, so the timeout message sent from the Timer thread is handled on
	 * the thread that owns the views.
	 */
	Handler handler = new Handler() {   
        // 覆寫handleMessage(Message msg)方法用來接收MessageQueue裡的訊息  
        @Override
        public void handleMessage(Message msg) {     
            // The countdown fails only a test that has not passed yet.
            if (nowStep == 0) {
                resultTextView.setText(R.string.calibrate_result_fail);
                Log.i(TAG, "nowStep: " + nowStep);
                nowStep++;
                Log.i(TAG, "nowStep: " + nowStep);
            }
        };
    };
	public void startTimer() {
		  Log.w(TAG,"1 min. test time count down");
		  TimerTask tTask = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0); 
			}
		};
		// One-shot schedule: the task runs once after countDownTime and posts message 0 to
		// handler.
		timer.schedule(tTask, countDownTime);
	}
	

	private SensorEventListener magSensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			synchronized (this) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_MAGNETIC_FIELD:
					// Actual cooked value
					mMagX = event.values[0];// axis x
					mMagY = event.values[1];// axis y
					mMagZ = event.values[2];// axis z
					// Accuracy from each event is stored, but only onAccuracyChanged and a touch
					// turn it into a pass.
					mMagAccuracy = event.accuracy;
					// Values for this sensor type are in microtesla, so the intensity is too.
					mMagIntensity = calcIntensity(mMagX, mMagY, mMagZ);
					break;
				}
			}

			if (mTextView != null) {
				// UpDate if User Change OR these will change anyway
				mTextView
						.setText(getResources().getString(
								R.string.test_mag_field_accuracy)
								+ mMagAccuracy
								+ "\n"
								+ "\t"
								+ getResources().getString(
										R.string.test_mag_intensity)
								+ mMagIntensity
								+ "\n" 
								+ "\t" + "x: " + mMagX + "\n" 
								+ "\t" + "y: " + mMagY + "\n"
								+ "\t" + "z: " + mMagZ + "\n");
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			switch (sensor.getType()) {
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagAccuracy = accuracy;
				
				// Passes without a toast, and only while nowStep is 0, so a later accuracy change
				// cannot overturn a timeout failure.
				if(nowStep == 0 && mMagAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
					resultTextView.setText(R.string.calibrate_result_pass);
					nowStep++;
				}
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!magSensorManager.registerListener(magSensorListener, mMagSensor,
				SensorManager.SENSOR_DELAY_NORMAL)) {
			Log.e(TAG, "registerListener failed");
		}
		Log.v(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	public void onStop() {
		Log.v(TAG, "onStop");
		// Pairs with the registration in onResume, so readings stop while the activity is stopped.
		magSensorManager.unregisterListener(magSensorListener);
		super.onStop();

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.v(TAG, "onReStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending countdown so the handler does not update views of a destroyed
		// activity.
		timer.cancel();
		Log.v(TAG, "onDestroy");
	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// A touch passes the test only while it is still waiting and accuracy is high; at
			// lower accuracy the touch does nothing.
			if(nowStep == 0 && mMagAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
				resultTextView.setText(R.string.calibrate_result_pass);
				Toast.makeText(this, R.string.calibrate_result_pass,
						Toast.LENGTH_LONG).show();
				Log.i(TAG, "nowStep: " + nowStep);
				nowStep++;
				Log.i(TAG, "nowStep: " + nowStep);
			}
			else if(nowStep == 1){
				showDialog(0);
			}
		}
		// Every touch is reported as handled, but only ACTION_DOWN changes state.
		return true;
	}
	
	@Override
	public int getTestElapsedTime(){
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}
	
	@Override
	public int getTestMode(){
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}

}
