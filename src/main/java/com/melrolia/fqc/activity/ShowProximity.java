/*
 * Runs a cover-then-uncover proximity check. Each reading is reduced to near or far, and every
 * change from the previous value counts as one transition. The first change switches the prompt
 * from "cover" to "uncover" through goNextState. Once more than one transition has been counted,
 * the listener is unregistered and a pass is reported through showFinishedDialog. onResume resets
 * the prompt and registers the listener at game rate, onPause and onStop unregister it, and onStop
 * also sets count back to zero.
 */
package com.melrolia.fqc.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class ShowProximity extends BaseActivity {

    final private static int COMPONENTS_MODE = 2;

    final private static int COST_TIME = 10000;

    private TextView testText0;

    private ImageView mUserInfo;

    private SensorManager mSensorManager;

    private Sensor proximitySensor;

    public static enum TestState {
        INITIAL, TESTING, FINAL
    }

    /**
     * Set to TESTING on each change, then to FINAL straight away inside goNextState. onCreate sets
     * it back to INITIAL, which goNextState does not handle.
     */
    private TestState mState = TestState.INITIAL;

    private final static String TAG = "ShowProximity";

    private int count = 0;// number of near/far transitions seen; more than one passes the test

    /**
     * Last normalized value, starting at far (1.0). A first reading of far adds nothing to count,
     * while a first reading of near counts at once. onStop does not reset it.
     */
    private float tempvalue = 1.0F;

    /**
     * Set on the first event and never cleared, so every goNextState call made from the listener
     * sees it as true.
     */
    private boolean ischanged = false;

    private SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float value_0 = sensorEvent.values[SensorManager.DATA_X];
            FQCLog.Logv("AonSensorChanged, value_0: " + value_0);
            // normalize to 0 (near) or 1 (far)
            if (value_0 < proximitySensor.getMaximumRange()) {
                value_0 = 0;
            } else {
                value_0 = 1.0F;
            }
            FQCLog.Logv("onSensorChanged, value_0: " + value_0);
            ischanged = true;
            // Trace from the start: a far reading gives 1 and no change; covering gives 0 and
            // count 1, which shows the uncover prompt; uncovering gives 1 and count 2, which
            // passes.
            if (!(tempvalue == value_0)) {
                tempvalue = value_0;
                count++;
                mState = TestState.TESTING;
                goNextState(mState);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(proximityListener);
        FQCLog.Logv(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FQCLog.Logv(TAG);

        setContentView(R.layout.psensor);

        testText0 = (TextView) findViewById(R.id.test_text0);
        testText0.setText(R.string.proximity_cover);
        mUserInfo = (ImageView) findViewById(R.id.userinfo);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // With no proximity sensor the test ends with AUTO_TEST_FAIL and the range is not logged.
        if (proximitySensor == null) {
            FQCLog.Logv("Cannot detect sensors. Not enabled");
            showFinishedDialog(AUTO_TEST_FAIL);
        } else {
            float max = proximitySensor.getMaximumRange();
            FQCLog.Logv("Proximity sensors avaliable max=" + max);

        }
        mState = TestState.INITIAL;

    }

    @Override
    public void onResume() {
           testText0.setText(R.string.proximity_cover);
            mUserInfo.setImageResource(R.drawable.proximity_on);
        mSensorManager.registerListener(proximityListener, proximitySensor,
                SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    protected void onStop() {
        mSensorManager.unregisterListener(proximityListener);
        count = 0;
        FQCLog.Logv("onStop");
        super.onStop();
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

    /**
     * 根据下一个状态来更新ui
     * 
     * @param nextState
     */
    public void goNextState(TestState nextState) {
        // TESTING updates the prompt and then recurses with FINAL, because ischanged is already
        // true. A single event therefore both updates the UI and checks the pass condition.
        if (nextState == TestState.TESTING) {
            testText0.setText(R.string.proximity_uncover);
            mUserInfo.setImageResource(R.drawable.proximity_off);
            if (ischanged) {
                mState = TestState.FINAL;
                goNextState(mState);
            }
        } else if (nextState == TestState.FINAL) {
            FQCLog.Logv("count" + count);
            // With count at 1 nothing happens here, and the listener stays registered for the next
            // change.
            if (ischanged && count > 1) {
                mSensorManager.unregisterListener(proximityListener);
                showFinishedDialog(AUTO_TEST_PASS, true);

            }
        }
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        // Returns false whatever Activate is.
        return false;
    }

}
