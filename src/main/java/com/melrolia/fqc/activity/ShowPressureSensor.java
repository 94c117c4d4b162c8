/*
 * Shows live barometer readings. onCreate inflates the layout, gets the SensorManager and calls
 * initSensorListener, which builds the listeners and registers the pressure one. Each pressure
 * event replaces the text with the reading and an altitude worked out from it against standard
 * sea-level pressure. The pressure listener is unregistered in onPause and onStop and registered
 * again in onResume, which first puts the opening prompt back. A second listener formats three
 * axis values as three lines of text.
 */
package com.melrolia.fqc.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class ShowPressureSensor extends BaseActivity {
    private TextView showResult;
    private SensorManager mSensorManager;

    private Sensor pressureSensor;

    final private static int COMPONENTS_MODE = 1;

    final private static int COST_TIME = 10000;

    private SensorEventListener pressureSensorListener;

    private SensorEventListener compassSensorListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pressure);

        showResult = (TextView) findViewById(R.id.Test_Result);

        showResult
                .setText(getResources().getString(R.string.showresult_one) + "\n");
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // showResult and mSensorManager must already be set here, because this call uses the
        // manager and the listener it registers writes to the view.
        initSensorListener();

    }

    private void initSensorListener() {
        pressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        pressureSensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor arg0, int arg1) {
                // An accuracy change replaces the displayed reading with the accuracy code until
                // the next sensor event overwrites it again.
                showResult.setText("\n" + getResources().getString(R.string.showresult_two)
                        + arg1);
            }

            @Override
            public void onSensorChanged(SensorEvent arg0) {
                float pressureValue = arg0.values[0];
                // getAltitude turns hPa into meters relative to 1013.25 hPa: a reading of 1013.25
                // gives 0 m, and a reading of 1000 hPa gives about 111 m.
                showResult.setText(getResources().getString(R.string.showresult_three,pressureValue,SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,pressureValue)));

            }
        };
        
        compassSensorListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor arg0, int arg1) {
                showResult.setText("\n" + getResources().getString(R.string.showresult_four)
                        + arg1);
            }

            @Override
            public void onSensorChanged(SensorEvent arg0) {
                float x = arg0.values[0];
                float y = arg0.values[1];
                float z = arg0.values[2];

                // setText clears the view for the first axis and the two appends add the other
                // axes, so each event leaves three lines.
                showResult.setText(getResources().getString(R.string.showresult_zero) + "[0]" + x
                        + "\n");
                showResult.append(getResources().getString(R.string.showresult_zero) + "[1]" + y
                        + "\n");
                showResult.append(getResources().getString(R.string.showresult_zero) + "[2]" + z
                        + "\n");
               
            }

        };

        mSensorManager.registerListener(pressureSensorListener,
                pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(pressureSensorListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(pressureSensorListener);
        super.onStop();
    }

    @Override
    public void onResume() {
        // The prompt is restored before registering, so a reading from before the pause is not
        // left on screen while waiting for the first new event.
        showResult
                .setText(getResources().getString(R.string.showresult_one) + "\n");
        super.onResume();
        mSensorManager.registerListener(pressureSensorListener,
                pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int getTestElapsedTime() {
        FQCLog.Logv("--getTestElapsedTime");
        // The constant is handed back to BaseActivity unchanged.
        return COST_TIME;
    }

    @Override
    public int getTestMode() {
        FQCLog.Logv("--getTestMode");
        return COMPONENTS_MODE;
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        // Returns false whatever Activate is.
        return false;
    }

}
