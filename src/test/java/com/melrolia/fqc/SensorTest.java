/*
 * Drives the app's sensor screens through Robolectric's shadow sensor manager. Each test registers
 * a shadow sensor, opens the screen with Phone.screen (which writes a one-item config and dials
 * the debug code), feeds readings with send, and checks either the result dialog's pass button or
 * the screen's text. The fingerprint tests instead register a FihFingerManager under the
 * "fpmanager" system service name and poll until the self-test progress dialog is gone. Sensors
 * are added before the screen is built, and the tests that add none expect no pass button.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.app;
import static com.melrolia.fqc.Phone.idle;
import static com.melrolia.fqc.Phone.offered;
import static com.melrolia.fqc.Phone.screen;
import static com.melrolia.fqc.Phone.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.FihFingerManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melrolia.fqc.activity.Gsensorcalibration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    /**
     * Creates a shadow sensor of the given type and adds it to the application's SensorManager, so
     * a screen built afterwards can find it; each call adds a new sensor.
     */
    static Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Delivers one event to every listener registered with the shadow manager, then runs the main
     * looper with idle(0) so that work the screen posts in response, such as showing the result
     * dialog, happens before the test asserts.
     */
    static void send(Sensor sensor, float... values) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build();
        shadowOf(sensors()).sendSensorEventToListeners(event);
        idle(0);
    }

    @Test
    public void proximityPassesOnCoverThenUncover() throws Exception {
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY);
        // Maximum range is 5. The test sends 0 (covered), which shows nothing yet, and then 5
        // (uncovered at full range), after which the pass button is offered.
        shadowOf(proximity).setMaximumRange(5);
        screen("ShowProximity", "Proximity Test", "");
        send(proximity, 0);
        assertEquals(null, ShadowDialog.getLatestDialog());
        send(proximity, 5);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void proximityWithoutTheSensorFails() throws Exception {
        // With no proximity sensor added, the screen shows its result dialog at once with the pass
        // button hidden.
        screen("ShowProximity", "Proximity Test", "");
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void lightSensorPassesOnDarkThenBright() throws Exception {
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        // Threshold is 50. The first reading of 60 is above it and shows no dialog, 40 drops below
        // it and the screen asks to uncover, and 300 above it completes the pass.
        Activity als = screen("ShowALS", "ALS-Sensor Test", setting("Threshold", "50")).get();
        send(light, 60);
        assertEquals(null, ShadowDialog.getLatestDialog());
        send(light, 40);
        assertEquals(als.getString(R.string.als_uncover), ((TextView) als.findViewById(R.id.test_text0)).getText().toString());
        send(light, 300);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void lightSensorMissingFails() throws Exception {
        screen("ShowALS", "ALS-Sensor Test", "");
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void pressureShowsPressureAndAltitude() throws Exception {
        Sensor pressure = sensor(Sensor.TYPE_PRESSURE);
        Activity screen = screen("ShowPressureSensor", "Pressure Sensor Test", "").get();
        // 1013.25 hPa is the standard sea-level pressure, so the altitude expected in the second
        // slot of showresult_three is 0.
        send(pressure, 1013.25f);
        assertEquals(screen.getString(R.string.showresult_three, 1013.25f, 0f),
                ((TextView) screen.findViewById(R.id.Test_Result)).getText().toString());
    }

    @Test
    public void magneticCalibrationIsSaidThenATouchAsks() throws Exception {
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity mag = screen("ShowMagSensorCalibration", "Magnetic Sensor Calibration", "").get();
        // Takes the first registered listener, the calibration screen's own, since it is the only
        // screen built here, and reports accuracy 3 (SENSOR_STATUS_ACCURACY_HIGH) to it directly.
        SensorEventListener listener = shadowOf(sensors()).getListeners().get(0);
        listener.onAccuracyChanged(magnetic, 3);
        // The field (30, 0, 40) has magnitude sqrt(900 + 0 + 1600) = 50, which the value line
        // shows as "Intensity: 50.0".
        send(magnetic, 30, 0, 40);
        assertEquals(mag.getString(R.string.calibrate_result_pass), ((TextView) mag.findViewById(R.id.magtest_result)).getText().toString());
        assertTrue(((TextView) mag.findViewById(R.id.magtest_value)).getText().toString().contains("Intensity: 50.0"));
        ((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(mag, "handler")).sendEmptyMessage(0);
        // The screen's handler field, read by reflection, is sent message 0. After the looper
        // runs, the pass text must still be shown, and only a touch then brings up the result
        // dialog.
        idle(0);
        assertEquals(mag.getString(R.string.calibrate_result_pass), ((TextView) mag.findViewById(R.id.magtest_result)).getText().toString());
        mag.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void gSensorPassesOnPortraitThenLandscape() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        screen("ShowGSensorOrientationEnable", "G Sensor Rotation Enable Test", "");
        // Gravity mostly along x (9.8, 1, 0) and then mostly along y (1, 9.8, 0) are the two
        // orientations. The first reading alone leaves no dialog, while turning away and back
        // again passes.
        send(accelerometer, 9.8f, 1, 0);
        assertEquals(null, ShadowDialog.getLatestDialog());
        send(accelerometer, 1, 9.8f, 0);
        send(accelerometer, 9.8f, 1, 0);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void gSensorMissingFails() throws Exception {
        screen("ShowGSensorOrientationEnable", "G Sensor Rotation Enable Test", "");
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void gSensorCalibratesFirstWhenAsked() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        // The Calibration element makes the screen start Gsensorcalibration first. The test builds
        // that started activity itself and later hands its result back with Phone.result.
        Activity test = screen("ShowGSensorOrientationEnable", "G Sensor Rotation Enable Test", "<Calibration enable=\"true\"/>").get();
        Intent calibrate = shadowOf(test).getNextStartedActivity();
        assertEquals(Gsensorcalibration.class.getName(), calibrate.getComponent().getClassName());
        Gsensorcalibration calibration = Robolectric.buildActivity(Gsensorcalibration.class, calibrate).setup().get();
        // A tilted reading (4, 0, 8) keeps the calibrate button disabled. A near-flat one (0.1,
        // 0.2, 9.8) is echoed one axis per line, and clicking calibrate then sets RESULT_OK.
        send(accelerometer, 4, 0, 8);
        assertFalse(calibration.findViewById(R.id.btn_gsencal).isEnabled());
        send(accelerometer, 0.1f, 0.2f, 9.8f);
        assertEquals("X: 0.1\nY: 0.2\nZ: 9.8", ((TextView) calibration.findViewById(R.id.gsenTest_TV)).getText().toString());
        calibration.findViewById(R.id.btn_gsencal).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calibration).getResultCode());
        Phone.result(test, calibration);
        // Once the calibration result has been delivered, the rotation check runs as in the
        // uncalibrated test.
        send(accelerometer, 1, 9.8f, 0);
        send(accelerometer, 9.8f, 1, 0);
        assertTrue(offered(R.id.button1));
    }

    /**
     * Registers a stock FihFingerManager built with the given self-test value as the "fpmanager"
     * system service on the application's base context.
     */
    static void fingerprint(int selfTest) {
        fingerprint(new FihFingerManager(selfTest));
    }

    static void fingerprint(FihFingerManager sensor) {
        ShadowContextImpl phone = Shadow.extract(app().getBaseContext());
        phone.setSystemService("fpmanager", sensor);
    }

    /**
     * A sensor whose self test answers what the test last set, and throws for a negative one.
     */
    static class SelfTestSensor extends FihFingerManager {
        /**
         * Not final, so a test can change the answer between runs of the self test.
         */
        int answer;

        SelfTestSensor(int answer) {
            super(answer);
            this.answer = answer;
        }

        @Override
        public int selfTestDetail(int badBlkVal, int badBlkNum) {
            // A negative answer throws instead of returning; the screen is expected to report it
            // as "Fail_Error_Code=-1".
            if (answer < 0) {
                throw new IllegalStateException("sensor service error");
            }
            return answer;
        }
    }

    /**
     * Polls while the latest dialog is still a ProgressDialog, sleeping 20 ms and running the main
     * looper each round, for at most 100 rounds (about 2 s). The sleep gives work on other threads
     * time to post back. It returns without failing if the dialog never goes away.
     */
    static void waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    @Test
    public void fingerprintPassesWhenItsSelfTestDoes() throws Exception {
        fingerprint(0);
        // BadBlkVal 3 and BadBlkNum 2 are given as the self-test settings. The stock manager
        // answers 0, which shows "Pass", and the pass dialog appears after three more seconds of
        // looper time.
        Activity finger = screen("ShowFingerPrint", "FingerPrint Test", setting("BadBlkVal", "3") + setting("BadBlkNum", "2")).get();
        waitForDialog();
        assertEquals("Pass", ((TextView) finger.findViewById(R.id.identify_status)).getText().toString());
        idle(3);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void fingerprintSelfTestErrorFails() throws Exception {
        // A non-zero answer of 7 is shown as the error code and fails. The second half repeats the
        // check with a sensor that throws.
        fingerprint(7);
        Activity finger = screen("ShowFingerPrint", "FingerPrint Test", "").get();
        waitForDialog();
        assertEquals("Fail_Error_Code=7", ((TextView) finger.findViewById(R.id.identify_status)).getText().toString());
        assertFalse(offered(R.id.button1));
        fingerprint(new SelfTestSensor(-1));
        finger = screen("ShowFingerPrint", "FingerPrint Test", "").get();
        waitForDialog();
        assertEquals("Fail_Error_Code=-1", ((TextView) finger.findViewById(R.id.identify_status)).getText().toString());
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void fingerprintFailShownAsAPreviewPassesOnReturn() throws Exception {
        // The sensor starts out failing with 7. ShowFailFingerImage makes the screen show
        // finger_view, and after the answer is set to 0, a pause and resume runs the self test
        // again, which now passes.
        SelfTestSensor sensor = new SelfTestSensor(7);
        fingerprint(sensor);
        org.robolectric.android.controller.ActivityController<Activity> finger = screen("ShowFingerPrint",
                "FingerPrint Test", "<ShowFailFingerImage enable=\"true\"/>");
        waitForDialog();
        assertEquals(android.view.View.VISIBLE, finger.get().findViewById(R.id.finger_view).getVisibility());
        sensor.answer = 0;
        finger.pause().resume();
        waitForDialog();
        idle(3);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void calibrationDataShowsItsStatusLines() throws Exception {
        // The GSM and WCDMA lines are expected to show their fail strings, and after ten seconds
        // of looper time a dialog is showing.
        Activity cal = screen("ShowCalStatus", "Calibration Data Test", "").get();
        assertEquals(cal.getString(R.string.showcalstatus_gsm_rf_fail), ((TextView) cal.findViewById(R.id.GSMFailedInfo)).getText().toString());
        assertEquals(cal.getString(R.string.showcalstatus_wcdma_rf_fail), ((TextView) cal.findViewById(R.id.CDMAFailedInfo)).getText().toString());
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
