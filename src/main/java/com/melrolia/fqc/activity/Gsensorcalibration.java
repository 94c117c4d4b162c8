/*
 * Shows live accelerometer readings and enables the calibrate button only while the phone lies
 * flat, within FLAT_TOLERANCE on each axis. Pressing the button ends the activity with RESULT_OK;
 * the screen itself does no calibration. The listener is registered in onResume and removed in
 * onPause, so readings stop while the screen is hidden.
 */
package com.melrolia.fqc.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrolia.fqc.R;

/**
 * G-sensor calibration: with the phone lying flat, shows the accelerometer's readings and, on the
 * calibrate button, returns RESULT_OK.
 */
public class Gsensorcalibration extends Activity implements SensorEventListener {
	/**
	 * How far, in m/s², each reading may stray from a phone lying flat.
	 */
	private static final float FLAT_TOLERANCE = 1.5f;
	private SensorManager mSensorManager;
	private TextView mReadings;
	private Button mCalibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gsensorcalibration);
		mReadings = (TextView) findViewById(R.id.gsenTest_TV);
		mReadings.setText(R.string.test_gsen_calibration);
		mCalibrate = (Button) findViewById(R.id.btn_gsencal);
		// Stays disabled until the first flat reading arrives.
		mCalibrate.setEnabled(false);
		mCalibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		mReadings.setText("X: " + x + "\nY: " + y + "\nZ: " + z);
		// Flat means x and y near 0 and z near gravity. For example, (0.3, -0.2, 9.5) enables the
		// button, since |9.5 - 9.81| is about 0.31, while a phone on its side fails on x or y.
		mCalibrate.setEnabled(Math.abs(x) < FLAT_TOLERANCE && Math.abs(y) < FLAT_TOLERANCE
				&& Math.abs(z - SensorManager.GRAVITY_EARTH) < FLAT_TOLERANCE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
