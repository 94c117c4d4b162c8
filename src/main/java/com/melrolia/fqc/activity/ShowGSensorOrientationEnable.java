/*
 * Runs a factory check that the accelerometer sees the device held upright and then turned
 * sideways. onCreate looks up the accelerometer and sets the first prompt. It then either starts a
 * calibration activity, with onActivityResult registering the listener once it returns, or
 * registers the listener at once. Each reading is turned into a tilt and a 0–359 angle, then
 * sorted into portrait (0) or landscape (1). onOrientationChanged passes the test only when
 * landscape follows portrait, tracked through mPortChecked, and onDestroy unregisters the
 * listener.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import com.melrolia.fqc.utility.LayoutResourceHelper;

import java.util.List;

public class ShowGSensorOrientationEnable extends BaseActivity {

    /**
     * Value handed back by getTestMode.
     */
    private static final int COMPONENTS_MODE = 2;

    /**
     * Twenty seconds in milliseconds, handed back by getTestElapsedTime.
     */
    private static final int COST_TIME = 20 * 1000;

    /**
     * Request code that onActivityResult matches to know the calibration screen has returned.
     */
    private static final int REQUEST_CALIBRATION = 123;

    private SensorManager mSensorManager;
    private Sensor mOrientationSensor;
    private SensorEventListener mOrientationEventListener;
    private ImageView mUserInfo;
    private TextView mTestNote;
    /**
     * Set by a portrait reading. A later landscape reading passes only while this is true, so
     * portrait must come first.
     */
    private boolean mPortChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The raw accelerometer is used, and the listener works out the orientation itself from
        // the gravity vector.
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        setContentView(LayoutResourceHelper.getResource("sensor"));
        mUserInfo = (ImageView)findViewById(R.id.userinfo);
        mTestNote = (TextView)findViewById(R.id.test_text);

        /*
         * If the accelerometer is available, build the listener. If it is not
         * available, finish the test and show text indicating it is not
         * available.
         */
        if (mOrientationSensor != null) {
            FQCLog.Logv("G sensors avaliable");
            mTestNote.setText(R.string.test_text_gsensor_rotate_port);
            mUserInfo.setImageResource(R.drawable.g_sensor_ver);
            mOrientationEventListener = new OrientationEventListenerImpl();
        } else {
            // With no accelerometer the test is reported as failed at once, and the listener field
            // stays null.
            showFinishedDialog(AUTO_TEST_FAIL);
            FQCLog.Logv("Cannot detect sensors. Not enabled");
            mTestNote.setText(R.string.test_note_gsensor_null);
        }

        // Run the calibration activity first if configured; the sensor is registered once it returns
        if (mConfig.getConfigFunctionEnable("fqcsetting_ShowGSensorOrientationEnable_Calibration")) {
            String packagename = mConfig.getConfigDataString("fqcsetting_ShowGSensorOrientationEnable_Calibration_PackageName");
            String classname = mConfig.getConfigDataString("fqcsetting_ShowGSensorOrientationEnable_Calibration_ClassName");
            Intent mIntent = new Intent();

            // If either config string is missing, or the named activity resolves to nothing, the
            // intent falls back to the Gsensorcalibration class in this app's own package.
            if (packagename != null && classname != null) {
                mIntent.setClassName(packagename, classname);
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(mIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() < 1) {
                    mIntent.setClassName(getPackageName(), getPackageName()
                            + ".activity.Gsensorcalibration");
                }
            } else {
                mIntent.setClassName(getPackageName(), getPackageName()
                        + ".activity.Gsensorcalibration");
            }

            // Registration waits until this screen returns, through onActivityResult.
            startActivityForResult(mIntent, REQUEST_CALIBRATION);
        } else {
            registerSensor();
        }
    }

    class OrientationEventListenerImpl implements SensorEventListener {
        private static final float RADIANS_TO_DEGREES = (float) (180 / Math.PI);
        /**
         * Readings whose tilt exceeds this many degrees either way are dropped. Near flat, the x-y
         * part of gravity is too small to give a steady angle.
         */
        private static final int MAX_TILT = 75;
        private static final int ACCELEROMETER_DATA_X = 0;
        private static final int ACCELEROMETER_DATA_Y = 1;
        private static final int ACCELEROMETER_DATA_Z = 2;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[ACCELEROMETER_DATA_X];
            float y = event.values[ACCELEROMETER_DATA_Y];
            float z = event.values[ACCELEROMETER_DATA_Z];
            FQCLog.Logv("Raw acceleration vector: x=" + x + ", y=" + y + ", z=" + z);

            // Magnitude of the full acceleration vector
            float magnitude = (float) Math.sqrt(x * x + y * y + z * z);

            // Tilt angle of the acceleration vector out of the x-y plane,
            // computed as asin(z / |A|) and converted to degrees.
            int tiltAngle = (int) Math.round(Math.asin(z / magnitude)
                    * RADIANS_TO_DEGREES);
            // Example: lying flat with x=0, y=0, z=9.8 gives asin(1) = 90 degrees, which is above
            // 75, so the reading is ignored.
            if (Math.abs(tiltAngle) > MAX_TILT) {
                FQCLog.Logv("Ignoring sensor data, tilt angle too high: " + "magnitude="
                        + magnitude + ", tiltAngle=" + tiltAngle);

            } else {
                // To compute the orientation, we only care about the component
                // of the acceleration vector in the x-y plane.
                int orientationAngle = (int) Math.round(-Math.atan2(-x, y) * RADIANS_TO_DEGREES);
                FQCLog.Logv("1orientationAngle=" + orientationAngle);
                // Normalize to [0 - 359]
                if (orientationAngle < 0) {
                    orientationAngle += 360;
                }
                FQCLog.Logv("2orientationAngle=" + orientationAngle);
                // Bands of 20 degrees on either side of 0 and 180 count as portrait, and bands
                // around 90 and 270 count as landscape. Angles between bands, on a band edge, or
                // exactly 0 call nothing.
                if ((0 < orientationAngle && orientationAngle < 20)
                        || (340 < orientationAngle && orientationAngle < 360)
                        || (160 < orientationAngle && orientationAngle < 200)) {
                    FQCLog.Logv("port");
                    onOrientationChanged(0);
                } else if ((70 < orientationAngle && orientationAngle < 110)
                        || (250 < orientationAngle && orientationAngle < 290)) {
                    FQCLog.Logv("land");
                    onOrientationChanged(1);
                }
            }
        }
    }

    /**
     * Repeated portrait readings just re-set the flag and the landscape prompt. A landscape
     * reading with no portrait before it is ignored. Passing clears the flag, so later landscape
     * readings do not report the pass again.
     */
    public void onOrientationChanged(int orientation) {
        FQCLog.Logv("onOrientationChanged orientation=" + orientation);
        if (0 == orientation) {
            mPortChecked = true;
            mTestNote.setText(R.string.test_text_gsensor_rotate_land);
            mUserInfo.setImageResource(R.drawable.g_sensor_hor);
        } else if (1 == orientation) {
            if (mPortChecked) {
                mPortChecked = false;
                showFinishedDialog(AUTO_TEST_PASS, true);
            }
        }
    }

    private void registerSensor() {
        mSensorManager.registerListener(mOrientationEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code starts registration, so the test goes on whether calibration finished or
        // was cancelled.
        if (requestCode == REQUEST_CALIBRATION) {
            registerSensor();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering sits in a try block, so a failure is only logged and super.onDestroy still
        // runs.
        try {
            mSensorManager.unregisterListener(mOrientationEventListener);
        } catch (Exception e) {
            FQCLog.Logv("UnregisterListener Exception:" + e.getMessage());
        }
        super.onDestroy();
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
}
