/*
 * Robolectric tests for the FM test item and for the FM radio app's service, screen and home
 * widget. radio() takes the place of the system: it replays every start command that the app
 * queued on one FMRadioService, so buttons, broadcasts and widget clicks become visible in the
 * service the tests query. headset fakes a wired headset and its plug broadcast. FM is the usual
 * item setting, where Extra1 9350 is expected to tune 93500 and show 93.5MHZ.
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
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.fmradio.FMRadio;
import com.melrolia.fmradio.FMRadioService;
import com.melrolia.fmradio.FMRadioWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FMTest {
    /**
     * Built from the first start command and reused by later calls. JUnit makes a fresh instance
     * for each test, so each test gets its own service.
     */
    private ServiceController<FMRadioService> radio;

    /**
     * Runs the commands that the app started the radio service with.
     */
    FMRadioService radio() {
        // Lets pending work post its start requests before the queue is drained.
        idle(0);
        Intent command;
        // Drains the queue, because one command can lead to more; after each one, idle runs what
        // it posted.
        while ((command = shadowOf(app()).getNextStartedService()) != null) {
            if (radio == null) {
                radio = Robolectric.buildService(FMRadioService.class, command).create();
            }
            radio.withIntent(command).startCommand(0, 1);
            idle(0);
        }
        return radio.get();
    }

    static void headset(boolean in) {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(in);
        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0));
    }

    static final String FM = setting("ExtraPlatform", "QC") + setting("Extra1", "9350");

    @Test
    public void fmTestTunesSeeksAndStops() throws Exception {
        headset(true);
        Activity fm = screen("ShowFMTest", "FM Test", FM).get();
        assertTrue(radio().isFmOn());
        // The tuned value is ten times the Extra1 setting: 9350 gives 93500.
        assertEquals(93500, radio().getTunedFrequency());
        TextView frequency = fm.findViewById(R.id.fmfrequence);
        assertEquals("93.5MHZ", frequency.getText().toString());
        fm.findViewById(R.id.next_btn).performClick();
        radio();
        // A step is 0.1 MHz: next gives 93.60, and two steps back give 93.40.
        assertEquals("93.60MHZ", frequency.getText().toString());
        fm.findViewById(R.id.previous_btn).performClick();
        fm.findViewById(R.id.previous_btn).performClick();
        radio();
        assertEquals("93.40MHZ", frequency.getText().toString());
        // Play stops the radio, and the frequency line goes back to the test info text.
        fm.findViewById(R.id.play).performClick();
        assertFalse(radio().isFmOn());
        assertEquals(fm.getString(R.string.fmtest_info), frequency.getText().toString());
        headset(false);
        idle(0);
        // Unplugging after the radio was stopped leaves R.id.button1 offered.
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void fmTestListensAgainAfterAPause() throws Exception {
        headset(true);
        ActivityController<Activity> fm = screen("ShowFMTest", "FM Test", FM);
        assertTrue(radio().isFmOn());
        // Pausing the screen turns the radio off and resuming turns it on again; unplugging
        // afterwards offers R.id.button2.
        fm.pause();
        assertFalse(radio().isFmOn());
        fm.resume();
        assertTrue(radio().isFmOn());
        headset(false);
        idle(0);
        assertTrue(offered(R.id.button2));
    }

    @Test
    public void fmTestWithoutAHeadsetAsksForOne() throws Exception {
        headset(false);
        Activity fm = screen("ShowFMTest", "FM Test", FM).get();
        assertEquals(fm.getString(R.string.headset_info_plugin),
                ((TextView) fm.findViewById(R.id.fmfrequence)).getText().toString());
        // Leaving with the back key while no headset is in does not offer R.id.button1, and
        // plugging one in later still starts the radio.
        fm.onBackPressed();
        assertFalse(offered(R.id.button1));
        headset(true);
        assertTrue(radio().isFmOn());
    }

    @Test
    public void aFrequencyThatIsNoNumberKeepsTheRadiosOwn() throws Exception {
        headset(true);
        // 98.1MHz does not parse as a number, so the service keeps its own 87500.
        screen("ShowFMTest", "FM Test", setting("ExtraPlatform", "QC") + setting("Extra1", "98.1MHz"));
        FMRadioService service = radio();
        assertTrue(service.isFmOn());
        assertEquals(87500, service.getTunedFrequency());
    }

    @Test
    public void insideModeOpensTheRadioScreen() throws Exception {
        headset(false);
        ActivityController<Activity> test = screen("ShowFMTest", "FM Test", FM + "<InsideFM enable=\"true\"/>"
                + setting("PackageName", "com.melrolia.fqc") + setting("ClassName", FMRadio.class.getName()));
        Intent open = shadowOf(test.get()).getNextStartedActivity();
        assertEquals(9350, open.getIntExtra("fqc_fm_freq", 0));
        FMRadio screen = Robolectric.buildActivity(FMRadio.class, open).setup().get();
        assertEquals("93.50 MHz", ((TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content))
                .getChildAt(0)).getText().toString());
        assertEquals(93500, radio().getTunedFrequency());
        // With no headset the radio screen shows its FMDialog; plugging one in removes the
        // fragment.
        DialogFragment out = (DialogFragment) screen.getFragmentManager().findFragmentByTag("FMDialog");
        assertTrue(out.getDialog().isShowing());
        headset(true);
        idle(0);
        assertEquals(null, screen.getFragmentManager().findFragmentByTag("FMDialog"));
        test.pause();
        test.resume();
        // After the test screen pauses and resumes, two seconds later it shows fmtest_info.
        idle(2);
        assertEquals(test.get().getString(R.string.fmtest_info),
                ((TextView) test.get().findViewById(R.id.test_info)).getText().toString());
    }

    @Test
    public void systemToggleSwitchesTheRadioAndTellsTheWidget() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        int id = shadowOf(widgets).createWidget(FMRadioWidget.class, com.melrolia.fmradio.R.layout.fm_widget);
        // The first turnOnOff command switches the radio on, and the widget then shows its next
        // button.
        app().sendBroadcast(new Intent("com.melrolia.systemui.action.toggle").putExtra("cmd_fm", "toggleControl_turnOnOff_fm"));
        assertTrue(radio().isFmOn());
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(com.melrolia.fmradio.R.id.widget_next_bt).getVisibility());
        // statusOf leaves the radio on; the second turnOnOff switches it off and hides the next
        // button.
        app().sendBroadcast(new Intent("com.melrolia.systemui.action.toggle").putExtra("cmd_fm", "toggleControl_statusOf_fm"));
        radio();
        assertTrue(radio().isFmOn());
        app().sendBroadcast(new Intent("com.melrolia.systemui.action.toggle").putExtra("cmd_fm", "toggleControl_turnOnOff_fm"));
        assertFalse(radio().isFmOn());
        widget = shadowOf(widgets).getViewFor(id);
        assertEquals(View.INVISIBLE, widget.findViewById(com.melrolia.fmradio.R.id.widget_next_bt).getVisibility());
    }

    @Test
    public void widgetButtonsReachTheRadio() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        // Makes each widget update build new views, so every getViewFor call reads the current
        // state.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widgets).createWidget(FMRadioWidget.class, com.melrolia.fmradio.R.layout.fm_widget);
        shadowOf(widgets).getViewFor(id).findViewById(com.melrolia.fmradio.R.id.widget_power_bt).performClick();
        assertTrue(radio().isFmOn());
        shadowOf(widgets).getViewFor(id).findViewById(com.melrolia.fmradio.R.id.widget_add_bt).performClick();
        shadowOf(widgets).getViewFor(id).findViewById(com.melrolia.fmradio.R.id.widget_mute_bt).performClick();
        shadowOf(widgets).getViewFor(id).findViewById(com.melrolia.fmradio.R.id.widget_speaker_bt).performClick();
        FMRadioService service = radio();
        // Power starts at 87500, and the add button steps it by 100 to 87600.
        assertEquals(87600, service.getTunedFrequency());
        assertTrue(service.isMuted());
        assertTrue(service.getSpeakerStatus());
        View widget = shadowOf(widgets).getViewFor(id);
        ImageView five = widget.findViewById(com.melrolia.fmradio.R.id.widget_frqNumFour);
        // For 87600 the widget_frqNumFour image is fm_widget_frequency_6.
        assertEquals(shadowOf(five.getDrawable()).getCreatedFromResId(), com.melrolia.fmradio.R.drawable.fm_widget_frequency_6);
        ImageView speaker = widget.findViewById(com.melrolia.fmradio.R.id.widget_speaker_bt);
        assertEquals(com.melrolia.fmradio.R.drawable.speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }
}
