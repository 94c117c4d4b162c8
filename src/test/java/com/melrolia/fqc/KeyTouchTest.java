/*
 * Robolectric tests for the key, touch, switch and sensor screens. Each test starts a screen from
 * a tag, a display name and settings, drives it with key, motion, broadcast or file input, and
 * then checks whether a result is stored or a pass is offered. The tests treat
 * offered(R.id.button1) as the sign that the latest dialog lets the tester pass, and reach timed
 * steps through idle.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.file;
import static com.melrolia.fqc.Phone.idle;
import static com.melrolia.fqc.Phone.offered;
import static com.melrolia.fqc.Phone.press;
import static com.melrolia.fqc.Phone.screen;
import static com.melrolia.fqc.Phone.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.fqc.activity.KeyBoardTest;
import com.melrolia.fqc.activity.ScreenCalibration;
import com.melrolia.fqc.activity.view.MTView;
import com.melrolia.fqc.activity.view.PointerLocationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class KeyTouchTest {

    /**
     * Sends a full press, down then up, so a screen reacting to either event sees the key.
     */
    static void key(Activity screen, int code) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Reads the stored result under the screen's backup title; the cast requires the screen to be
     * a BaseActivity.
     */
    static boolean passed(Activity screen) {
        return new com.melrolia.fqc.utility.DataBaseConfig(screen).getTestResult(
                ((com.melrolia.fqc.baseActivity.BaseActivity) screen).getBackupTitle());
    }

    @Test
    public void keyboardPassesOnceEveryConfiguredKeyIsPressed() throws Exception {
        // Only the two volume keys are enabled, so pic3 shows and pic1 stays gone.
        Activity keys = screen("KeyBoardTest", "Keyboard Test",
                "<VolumeUpKey enable=\"true\"/><VolumeDownKey enable=\"true\"/>").get();
        assertEquals(View.VISIBLE, keys.findViewById(R.id.pic3).getVisibility());
        assertEquals(View.GONE, keys.findViewById(R.id.pic1).getVisibility());
        key(keys, KeyEvent.KEYCODE_VOLUME_UP);
        // After one of the two keys no dialog opens yet, but the pressed key's picture gets a
        // background.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(keys.findViewById(R.id.pic3).getBackground() != null);
        key(keys, KeyEvent.KEYCODE_VOLUME_DOWN);
        // After the last key and the wait, the screen finishes on its own and stores a pass.
        idle(11);
        assertTrue(keys.isFinishing());
        assertTrue(passed(keys));
    }

    @Test
    public void keyboardCountsOnlyTheKeysItShowsAndKeepsRecentsOffOnReturn() throws Exception {
        ActivityController<Activity> controller = screen("KeyBoardTest", "Keyboard Test",
                "<VolumeUpKey enable=\"true\"/><Recentkey enable=\"true\"/>");
        Activity keys = controller.get();
        // Camera and end-call are not among the enabled keys, so pressing them brings no dialog.
        key(keys, KeyEvent.KEYCODE_CAMERA);
        key(keys, KeyEvent.KEYCODE_ENDCALL);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Pausing and resuming must set persist.sys.PreventRecentBtn back to on.
        controller.pause().resume();
        assertEquals("on", SystemProperties.get("persist.sys.PreventRecentBtn"));
        key(keys, KeyEvent.KEYCODE_VOLUME_UP);
        // KeyBoardTest.KEYCODE_APP_SWITCH is the key counted for Recentkey, so this press
        // completes the two enabled keys.
        key(keys, KeyBoardTest.KEYCODE_APP_SWITCH);
        idle(11);
        assertTrue(passed(keys));
    }

    @Test
    public void keyboardBackBeforeTheKeysFails() throws Exception {
        Activity keys = screen("KeyBoardTest", "Keyboard Test", "<VolumeUpKey enable=\"true\"/>").get();
        // Back before every key is pressed gives a dialog without button1, and button2 stores a
        // fail.
        key(keys, KeyEvent.KEYCODE_BACK);
        assertFalse(offered(R.id.button1));
        press(R.id.button2);
        assertFalse(passed(keys));
    }

    @Test
    public void qwertyMarksKeysAndTheSecondBackOffersPassWithFailTheDefault() throws Exception {
        Activity qwerty = screen("QwertyKeyBoardTest", "QwertyKeyboard Test", "").get();
        key(qwerty, KeyEvent.KEYCODE_A);
        // The first back opens no dialog; only the second back opens it, with button1 present.
        key(qwerty, KeyEvent.KEYCODE_BACK);
        assertEquals(null, ShadowDialog.getLatestDialog());
        key(qwerty, KeyEvent.KEYCODE_BACK);
        assertTrue(offered(R.id.button1));
        // The fail button's label ends with ')', and pressing it finishes the screen.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button2)).getText().toString().endsWith(")"));
        press(R.id.button2);
        assertTrue(qwerty.isFinishing());
    }

    @Test
    public void upperTouchBoardTakesItsEightKeysThenTheTimerAsks() throws Exception {
        Activity upper = screen("UpperTouchBoardTest", "Upper Touch Board Test", "").get();
        // Each keycode from 200 to 207 must be consumed by the screen.
        for (int code = 200; code <= 207; code++) {
            assertTrue(upper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        }
        // After the wait the dialog is showing but has no button1, so eight key presses alone do
        // not allow a pass.
        idle(20);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void multitouchDrawsThePointers() throws Exception {
        Activity touch = screen("ShowMultitouch", "Multitouch Test", "").get();
        // The content's first child is the pointer view; one touch and one draw run its drawing
        // path before back offers a pass.
        View view = ((ViewGroup) touch.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof PointerLocationView);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        touch.onBackPressed();
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void touchPanelSelfTestReadsItsVerdict() throws Exception {
        // PathRead holding 0 leads to a pass offer after the wait, while holding 3 leads to none.
        String write = file("1");
        Activity self = screen("TouchPanelST", "Touch Panel Self Test",
                setting("PathWrite", write) + setting("PathRead", file("0"))).get();
        // The screen rewrites the PathWrite file on start, leaving it four bytes long.
        assertEquals(4, new java.io.File(write).length());
        idle(6);
        assertTrue(offered(R.id.button1));
        Activity failing = screen("TouchPanelST", "Touch Panel Self Test",
                setting("PathWrite", file("1")) + setting("PathRead", file("3"))).get();
        idle(5);
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void touchPanelFirmwareShowsItsVersion() throws Exception {
        // The firmware screen shows the node's text and counts one test run, then offers a pass; a
        // missing node shows the unavailable text instead.
        Activity fw = screen("TouchPanelFirmware", "TouchPanel Firmware Test", setting("Path", file("v1.2"))).get();
        TextView text = (TextView) ((ViewGroup) fw.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("v1.2", text.getText().toString());
        assertEquals(1, new com.melrolia.fqc.utility.DataBaseConfig(fw).getItemTestCount(fw.getTitle().toString()));
        idle(1);
        assertTrue(offered(R.id.button1));
        Activity missing = screen("TouchPanelFirmware", "TouchPanel Firmware Test", setting("Path", "/no/such/node")).get();
        text = (TextView) ((ViewGroup) missing.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(missing.getString(R.string.unavailable), text.getText().toString());
    }

    @Test
    public void screenCalibrationShowsItsCrosses() throws Exception {
        Activity calibration = screen("ShowScreenCalibration", "Screen Calibration", "").get();
        View view = ((ViewGroup) calibration.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof ScreenCalibration);
        // The calibration view consumes the touch, but one touch is not enough for a pass after
        // the wait.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 240, 0)));
        idle(20);
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void smartBezelPassesWhenBothSidesAreSwept() throws Exception {
        Activity bezel = screen("SmartBezel", "SmartBezel Test", setting("ElapsedTime", "60000")).get();
        // The MTView is the second child of the content's LinearLayout, and the test checks that
        // it has focus before sending events.
        MTView view = (MTView) ((LinearLayout) ((ViewGroup) bezel.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        view.requestFocus();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(view.isFocused());
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 50; i++) {
                // x is the side, 0 then 1, and y climbs in steps of 18 (integer 900/50) from 1 to
                // 883 over 50 moves. Each move is drawn, and after both sides the dialog offers a
                // pass.
                MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, side,
                        900 / 50 * i + 1, 0);
                event.setSource(InputDevice.SOURCE_TOUCHPAD);
                bezel.dispatchGenericMotionEvent(event);
                view.draw(canvas);
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void ringSwitchPassesAfterSilentThenNormal() throws Exception {
        Activity ring = screen("ShowRingSwitch", "RingSwitch Test", "").get();
        // The screen starts with the mute text; silent switches it to the ring text, and normal
        // then offers a pass.
        assertEquals(ring.getString(R.string.ring_switch_text_mute),
                ((TextView) ring.findViewById(R.id.ring_switch_text)).getText().toString());
        AudioManager audio = (AudioManager) ring.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Each ringer change is followed by the broadcast so the screen hears about it.
        ring.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle(0);
        assertEquals(ring.getString(R.string.ring_switch_text_ring),
                ((TextView) ring.findViewById(R.id.ring_switch_text)).getText().toString());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle(0);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void hallSensorPassesWhenTheLidClosesThenOpens() throws Exception {
        String lid = file("0");
        org.robolectric.android.controller.ActivityController<Activity> controller = screen("ShowHallSensor",
                "HallSensor Test", setting("FileLisenerPath", lid) + setting("HallSensorOpenFlag", "0")
                        + setting("HallSensorCloseFlag", "1"));
        Activity hall = controller.get();
        // The sleeps give the screen real time to notice each write to FileLisenerPath before idle
        // runs the posted work.
        Thread.sleep(100);
        idle(0);
        new FileWriter(lid).append("1").close();
        Thread.sleep(700);
        idle(0);
        TextView status = (TextView) ((ViewGroup) hall.findViewById(android.R.id.content)).getChildAt(0);
        // Writing 1, the close flag, gives statusstring_three; writing 0, the open flag, then
        // offers a pass.
        assertEquals(hall.getString(R.string.statusstring_three), status.getText().toString());
        new FileWriter(lid).append("0").close();
        Thread.sleep(700);
        idle(0);
        assertTrue(offered(R.id.button1));
        controller.pause().stop().destroy();
    }
}
