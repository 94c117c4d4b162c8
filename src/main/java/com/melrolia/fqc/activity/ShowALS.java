/*
 * Runs a light-sensor check. Readings from the default light sensor go to a listener, which
 * compares each reading with a configurable threshold, updates the prompt text and picture, and
 * records whether a dark reading and a bright reading have been seen. After every reading the
 * listener calls goNextState. That call passes the test once a reading at or below the threshold
 * has been followed by one above it. The listener is registered in onResume and removed in onStop,
 * or when the test passes.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.fqc.FQCParamsByConfigHelper;
import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;

public class ShowALS extends BaseActivity {

    private static final int COMPONENTS_MODE = 2;
    private static final int COST_TIME = 10000; //10 seconds.

    public enum TestState {
        INITIAL,
        TESTING,
        FINAL
    };

 

    private SensorManager mSensorManager;
    private Sensor mALSSensor;
    private TextView mTestText;
    private ImageView  mUserInfo;
    /**
     * True while the latest reading was above the threshold; every reading resets it.
     */
    private boolean  mIschanged = false;   
    /**
     * Set by the first reading at or below the threshold and never cleared afterwards.
     */
    private boolean mResult = false;
    /**
     * Lux cut-off, inclusive on the dark side; the default is 30 and setParamsByConfig may replace
     * it.
     */
    private int ALSThreshold = 30;

    private TestState mState = TestState.INITIAL;
    /**
     * Counts readings at or below the threshold; the FINAL check in goNextState needs it above
     * zero.
     */
    private int mCount = 0;

    private SensorEventListener mALSListener =  new SensorEventListener(){
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The fractional lux value is truncated, so 30.9 becomes 30 and still counts as dark
            // with the default threshold.
            int value = (int)event.values[0];
            FQCLog.Logv("onSensorChanged value=" + value);
            // With a threshold of 30, a reading of 10 takes this branch and clears mIschanged, so
            // a later reading such as 200 is needed to set it again before the pass check can
            // succeed.
            if (value <= ALSThreshold) {
                mTestText.setText(R.string.als_uncover);
                mResult = true;
                mCount++;
                mIschanged = false;
                // The picture is swapped by borrowing the drawable of another image view in the
                // layout.
                mUserInfo.setImageDrawable(((ImageView)findViewById(R.id.als_off)).getDrawable());
            }else{
                mTestText.setText(R.string.als_cover);
                mUserInfo.setImageDrawable(((ImageView)findViewById(R.id.als_on)).getDrawable());
                mIschanged = true;
            }

            // Both branches re-enter the state machine; a bright reading before any dark one
            // leaves mResult false, so nothing happens.
            mState = TestState.TESTING;
            goNextState(mState);
        }         
    };


   
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            initViews();
            initSensor();
    }

    private void initViews() {
        setContentView(LayoutResourceHelper.getResource("alsensor"));
        mTestText = (TextView)findViewById(R.id.test_text0);
        mTestText.setText(R.string.als_cover);
        mUserInfo = (ImageView)findViewById(R.id.userinfo);

    }

    private void initSensor() {
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mALSSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Without a light sensor, the test is failed at once.
        if (mALSSensor == null) {

        FQCLog.Logv("Cannot detect sensors. Not enabled");

            showFinishedDialog(AUTO_TEST_FAIL);
        }else{
            FQCLog.Logv("ALS sensors avaliable");
        }
        mState = TestState.INITIAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the picture to the bright-case image each time the activity returns to the
        // foreground; the flags and count are kept.
        mUserInfo.setImageDrawable(((ImageView)findViewById(R.id.als_on)).getDrawable());
        mSensorManager.registerListener(mALSListener,mALSSensor,SensorManager.SENSOR_DELAY_NORMAL); 
    }

    @Override
    protected void onStop() {
        // Stops readings while the activity is not visible; onResume registers the listener again.
        mSensorManager.unregisterListener(mALSListener);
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
     * TESTING moves to FINAL only when both flags hold. FINAL repeats the check with mCount and,
     * on success, unregisters the listener before showing the pass dialog, so no later reading
     * reaches the check again.
     */
    public void goNextState(TestState nextState) {
        if (nextState == TestState.TESTING) {
            if (mIschanged && mResult) {
                mState = TestState.FINAL;
                goNextState(mState);
            }
   
        } else if (nextState == TestState.FINAL) {
            FQCLog.Logv("count"+mCount);
            if (mIschanged && mResult && mCount > 0) {
                mSensorManager.unregisterListener(mALSListener);
                showFinishedDialog(AUTO_TEST_PASS, true);
            }
        }
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        final String TestItemConfigPrefix = "ShowALS";
        boolean setParamsByConfigSuccess = false;
        if (Activate) {
            // Parameters are looked up under the ShowALS prefix in the base class configuration.
            final FQCParamsByConfigHelper mFQCParamsByConfigHelper = super.ParamsByConfigHelperFactory(this, TestItemConfigPrefix, super.mConfig);
            try {
                // Passes the current threshold along with the Threshold key; the result is cast to
                // Integer.
                ALSThreshold = (Integer) mFQCParamsByConfigHelper.getParamValue(ALSThreshold, "Threshold", true);
                setParamsByConfigSuccess = true;
                FQCLog.Logv("setParamsByConfig() SUCCESS");
            } catch (Exception e)  {
                // Any exception, including a value that is not an Integer, restores 30 and reports
                // false.
                ALSThreshold = 30;
                setParamsByConfigSuccess = false;
                FQCLog.Logv("setParamsByConfig() FAILED" + " Exception=" + e);
            }
        }
        // Returns false when Activate is false, leaving the threshold as it was.
        return setParamsByConfigSuccess;
    }
}
