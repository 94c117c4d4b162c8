/*
 * Robolectric tests for the LED, keyboard light and flash screens. vendor and waitFor poll the
 * vendor service through the system class loader; other tests watch notification 12 for LED
 * colours, or camera parameters for the flash mode. The SmartFlashLight tests read the private
 * repeat count to choose the right answer or a wrong one.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrolia.fqc.activity.ShowLEDFW;
import com.melrolia.fqc.activity.SmartFlashLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LedTest {

    /**
     * Asks the vendor service stand-in, which the screens reach through the system class loader.
     */
    static boolean vendor(String state) throws Exception {
        Class<?> service = ClassLoader.getSystemClassLoader().loadClass("com.melrolia.android.FihExtService");
        Object instance = service.getMethod("getInstance").invoke(null);
        // state names a no-argument boolean getter on the singleton, such as isFQCLedOn.
        return (Boolean) service.getMethod(state).invoke(instance);
    }

    static void waitFor(String state, boolean on) throws Exception {
        // Polls up to 100 times, 20 ms apart (about two seconds), because the state may change
        // after the triggering call returns; the final assert reports any mismatch.
        for (int i = 0; i < 100 && vendor(state) != on; i++) {
            Thread.sleep(20);
        }
        assertEquals(on, vendor(state));
    }

    @Test
    public void ledGoesOnThroughTheVendorServiceAndOffWhenTheScreenGoes() throws Exception {
        ActivityController<Activity> led = screen("ShowLED", "LED Test", "");
        // The LED is on after the first wait and the dialog shows after the second; pause and stop
        // must turn the LED off.
        idle(2);
        waitFor("isFQCLedOn", true);
        idle(7);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        led.pause().stop();
        waitFor("isFQCLedOn", false);
    }

    @Test
    public void ledFeDoesTheSameWithoutTheFirmwareBranch() throws Exception {
        ActivityController<Activity> led = screen("ShowLEDFE", "LED Test", "<isViaFW enable=\"true\"/>");
        // Even with isViaFW enabled, ShowLEDFE starts no firmware screen and drives the LED
        // itself.
        assertEquals(null, shadowOf(led.get()).getNextStartedActivity());
        idle(2);
        waitFor("isFQCLedOn", true);
        led.pause().stop();
        waitFor("isFQCLedOn", false);
    }

    @Test
    public void ledViaFirmwareShowsEachColourThenAsks() throws Exception {
        Activity led = screen("ShowLED", "LED Test", "<isViaFW enable=\"true\"/>" + setting("ViaFWColorSwitchInterval", "500")
                + setting("ViaFWColorSupported", "#FF0000,#00FF00") + setting("ViaFWColorSwitchRounds", "1")).get();
        // With isViaFW, ShowLED starts ShowLEDFW, which is built here from that same intent.
        Intent fw = shadowOf(led).getNextStartedActivity();
        assertEquals(ShowLEDFW.class.getName(), fw.getComponent().getClassName());
        ActivityController<ShowLEDFW> colours = Robolectric.buildActivity(ShowLEDFW.class, fw).setup();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> seen = new ArrayList<Integer>();
        // Samples up to 200 times, 20 ms apart, recording each new ledARGB on notification 12 in
        // order. With two colours and one round, that must be red then green, with no notification
        // left at the end.
        for (int i = 0; i < 200 && !colours.get().isFinishing(); i++) {
            Thread.sleep(20);
            idle(0);
            Notification shown = shadowOf(notifications).getNotification(12);
            if (shown != null && !seen.contains(shown.ledARGB)) {
                seen.add(shown.ledARGB);
            }
        }
        assertEquals(List.of(Color.RED, Color.GREEN), seen);
        assertEquals(0, shadowOf(notifications).size());
        // Hands the finished colour screen's result back to ShowLED, which then offers button1 but
        // not button3 and counts one test run.
        Phone.result(led, colours.get());
        assertTrue(offered(R.id.button1));
        assertFalse(offered(R.id.button3));
        assertEquals(1, new com.melrolia.fqc.utility.DataBaseConfig(app()).getItemTestCount(led.getTitle().toString()));
    }

    @Test
    public void ledViaFirmwareWithoutColoursShowsRedGreenBlue() {
        // An empty colour list must make ShowLEDFW cycle red, green and blue, then end with
        // RESULT_OK.
        Intent fw = new Intent(app(), ShowLEDFW.class).putExtra("ChangeColorInterval", 500)
                .putExtra("ViaFWColorSupported", "").putExtra("ViaFWColorSwitchRounds", 1);
        ActivityController<ShowLEDFW> colours = Robolectric.buildActivity(ShowLEDFW.class, fw).setup();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> seen = new ArrayList<Integer>();
        for (int i = 0; i < 200 && !colours.get().isFinishing(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
            Notification shown = shadowOf(notifications).getNotification(12);
            if (shown != null && !seen.contains(shown.ledARGB)) {
                seen.add(shown.ledARGB);
            }
        }
        assertEquals(List.of(Color.RED, Color.GREEN, Color.BLUE), seen);
        assertEquals(Activity.RESULT_OK, shadowOf(colours.get()).getResultCode());
    }

    static Button button(Activity screen) {
        // The button is the second child of the content's LinearLayout.
        return (Button) ((LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void sideAndTouchKeyLedButtonsSwitchOnAndOff() throws Exception {
        // Each row is a screen tag and its display name.
        for (String[] led : new String[][] { { "ShowBothSideLED", "ShowBothSideLED" }, { "ShowTouchKeyLED", "Touch key LED Test" } }) {
            ActivityController<Activity> controller = screen(led[0], led[1], setting("ElapsedTime", "5000")
                    + setting("LEDOn", "true") + setting("LEDOff", "true"));
            Activity screen = controller.get();
            Button button = button(screen);
            String on = button.getText().toString();
            // One click changes the label and a second restores it; the sleeps space out the
            // clicks.
            button.performClick();
            idle(0);
            assertFalse(on.equals(button.getText().toString()));
            Thread.sleep(200);
            button.performClick();
            idle(0);
            assertEquals(on, button.getText().toString());
            Thread.sleep(200);
            button.performClick();
            idle(0);
            Thread.sleep(200);
            // After the third click leaves it changed, resume returns the button to its first
            // state, so the fourth click changes the label again instead of restoring it.
            controller.pause().resume();
            Thread.sleep(200);
            button.performClick();
            idle(0);
            assertFalse(on.equals(button.getText().toString()));
            // idle(5) follows the ElapsedTime of 5000, after which the result dialog is showing.
            idle(5);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void keyboardLightGoesOnAndOff() throws Exception {
        ActivityController<Activity> light = screen("ShowKeyboardLight", "Keyboard Light Test", "");
        // The keyboard light must go on while the screen is up and off after pause and stop.
        waitFor("isKeyBoardLedOn", true);
        light.pause().stop();
        waitFor("isKeyBoardLedOn", false);
    }

    /**
     * The phone's camera, which has a flash; its flash mode as the screen left it.
     */
    static String flashMode() {
        Camera camera = Camera.open();
        String mode = camera.getParameters().getFlashMode();
        // Releases the camera so the screen or the next call can open it again.
        camera.release();
        return mode;
    }

    @Test
    public void flashLightIsATorchWhileTheScreenIsUp() throws Exception {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Declares off, on and torch as supported before the screen starts, so the screen can
        // choose torch.
        shadowOf(parameters).setSupportedFlashModes("off", "on", "torch");
        camera.setParameters(parameters);
        camera.release();
        ActivityController<Activity> flash = screen("ShowFlashLight", "Flash Light Test", "");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // Pausing turns the flash off; a new screen with FlashMode set to FLASH_MODE_ON uses on
        // instead of torch.
        flash.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        screen("ShowFlashLight", "Flash Light Test", setting("FlashMode", "FLASH_MODE_ON"));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());
    }

    static SmartFlashLight flashes() throws Exception {
        // Presses start and waits for the result view, leaving the screen ready for an answer.
        SmartFlashLight flash = (SmartFlashLight) screen("SmartFlashLight", "Flash Light Test", "").get();
        flash.findViewById(R.id.flash_light_btn_start).performClick();
        waitForResult(flash);
        return flash;
    }

    /**
     * Waits for the blinking thread to hand the result view to the screen.
     */
    static void waitForResult(Activity flash) throws InterruptedException {
        // Up to 200 polls 20 ms apart; on timeout it returns without failing, so a caller that
        // needs the view must check it.
        for (int i = 0; i < 200 && flash.findViewById(R.id.flash_light_result_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    @Test
    public void smartFlashStopsBlinkingWhenTheScreenPauses() throws Exception {
        ActivityController<Activity> flash = screen("SmartFlashLight", "Flash Light Test", "");
        flash.get().findViewById(R.id.flash_light_btn_start).performClick();
        // Pausing right after start must still bring up the result view.
        flash.pause();
        waitForResult(flash.get());
        assertEquals(View.VISIBLE, flash.get().findViewById(R.id.flash_light_result_layout).getVisibility());
    }

    @Test
    public void smartFlashPassesOnTheRightCountOnly() throws Exception {
        int[] counts = { R.id.flash_light_btn_glint_once, R.id.flash_light_btn_glint_twice, R.id.flash_light_btn_glint_thrice };
        SmartFlashLight flash = flashes();
        // The test takes mFlashRepeatFreq as 1 to 3, matching once, twice and thrice in counts.
        // counts[times - 1] is the right button; counts[times % 3] is always a different one, for
        // example 3 gives index 0, the once button.
        int times = ReflectionHelpers.getField(flash, "mFlashRepeatFreq");
        flash.findViewById(counts[times - 1]).performClick();
        assertTrue(offered(R.id.button1));
        flash = flashes();
        times = ReflectionHelpers.getField(flash, "mFlashRepeatFreq");
        flash.findViewById(counts[times % 3]).performClick();
        assertFalse(offered(R.id.button1));
        flash = flashes();
        // The failed button must not lead to a pass offer.
        flash.findViewById(R.id.flash_light_btn_failed).performClick();
        assertFalse(offered(R.id.button1));
    }
}
