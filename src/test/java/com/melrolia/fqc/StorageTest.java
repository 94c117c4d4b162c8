/*
 * Tests the storage, USB, OTG, HDMI, Ethernet and WiMAX screens. Before each test, the companion
 * ExtSDCardTestReceiver is registered on the application and a fresh temp directory is created and
 * used as the card path; tests that need the companion absent unregister it first. Most tests open
 * a screen with Phone.screen, with its Path setting pointing at that directory or at a path that
 * does not exist, let looper time pass and check the result dialog's pass button.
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
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.fqc.activity.SDTest;
import com.melrolia.fqc.activity.WiMAXInfo;
import com.melrolia.fqc.child.ExtSDCardTestReceiver;
import com.melrolia.fqc.utility.DataBaseConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Path of the temp directory made before each test, passed to screens as their Path setting.
     */
    private String card;
    private ExtSDCardTestReceiver companion = new ExtSDCardTestReceiver();

    @Before
    public void companion() throws Exception {
        app().registerReceiver(companion, ExtSDCardTestReceiver.requests());
        card = Files.createTempDirectory("card").toString();
    }

    /**
     * Text of the content view's first child, which must be a TextView.
     */
    static String text(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void sdCardPassesOrFailsOnTheCompanionsAnswer() throws Exception {
        // With the companion registered, an existing directory passes and a missing path fails,
        // each after two seconds.
        screen("SDTestActivity", "SD Card Test", setting("Path", card));
        idle(2);
        assertTrue(offered(R.id.button1));
        screen("SDTestActivity", "SD Card Test", setting("Path", "/no/such/card"));
        idle(2);
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void sdCardWithoutAnAnswerOffersOnlyFailOnBack() throws Exception {
        // With no receiver to answer, pressing back after two seconds shows the result dialog with
        // pass hidden.
        app().unregisterReceiver(companion);
        Activity sd = screen("SDTestActivity", "SD Card Test", setting("Path", card)).get();
        idle(2);
        sd.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void sdCardUnmountedDuringTheTestFails() throws Exception {
        app().unregisterReceiver(companion);
        screen("SDTestActivity", "SD Card Test", setting("Path", card));
        // The unmount broadcast carries the card path as a file URI, and the screen fails on it
        // within a second.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file://" + card)));
        idle(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void sdStepsStayWhereTheirCommandOrFileFails() {
        // SDTest is built on the application context outside any screen. The test expects the
        // write, read and delete steps to leave the step where checkSDCard set it and to add no
        // "Successfully" text.
        SDTest sd = new SDTest(app());
        sd.checkSDCard();
        int step = sd.getNowStep();
        sd.writeSDCard();
        sd.readSDCard();
        sd.deleteSDCard();
        assertEquals(step, sd.getNowStep());
        assertFalse(sd.getTestItemText().contains("Successfully"));
    }

    @Test
    public void extendedSdWritesReadsAndDeletes() throws Exception {
        screen("ShowExtendedSD", "Extended SD Card", setting("Path", card));
        // After five seconds the screen has passed and left the directory empty, so the files it
        // wrote were deleted.
        idle(5);
        assertTrue(offered(R.id.button1));
        assertEquals(0, new File(card).list().length);
        screen("ShowExtendedSD", "Extended SD Card", setting("Path", "/no/such/card"));
        idle(1);
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void extendedHddAsksTheCompanion() throws Exception {
        screen("ShowExtendedHDD", "Extended HDD", setting("Path", card)).get();
        idle(2);
        assertTrue(offered(R.id.button1));
        screen("ShowExtendedHDD", "Extended HDD", setting("Path", "/no/such/disk"));
        idle(2);
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void extendedHddWithoutTheCompanionUsesTheAppsOwnTester() throws Exception {
        // Runs without the companion, through the app's own tester; the outcome is also stored
        // under "Extended STORAGE" and read back through DataBaseConfig.
        hddWithoutCompanion(card);
        idle(2);
        assertTrue(offered(R.id.button1));
        DataBaseConfig config = new DataBaseConfig(app());
        assertTrue(config.getTestResult("Extended STORAGE"));
        hddWithoutCompanion("/no/such/disk");
        idle(2);
        assertFalse(offered(R.id.button1));
        assertFalse(config.getTestResult("Extended STORAGE"));
    }

    /**
     * The screen reads the HDD path that it shares with ShowExtendedHDD.
     */
    static void hddWithoutCompanion(String path) throws Exception {
        // Only ShowExtendedHDDnoFqcChild is listed as an item. The ShowExtendedHDD element has no
        // enable attribute and only supplies the Path.
        Phone.config(Phone.item("ShowExtendedHDDnoFqcChild", "Extended HDD") + "<ShowExtendedHDD>" + setting("Path", path)
                + "</ShowExtendedHDD>");
        FQCTestItemListActivity list = Phone.dial("3721");
        shadowOf(list.getListView()).performItemClick(0);
        Phone.next(list);
    }

    @Test
    public void appsOwnTesterAnswersTheCardsCapacity() {
        // Sends the tester's request with the card path and keeps the last
        // STORGE_STORAGE_TEST_RESULT broadcast sent. Its storage_test_result extra must equal the
        // formatted total space of the directory's file system.
        app().sendBroadcast(new Intent("android.intent.action.STORGE_STORAGE_TEST").putExtra("ext_storage_path", card));
        idle(0);
        Intent answer = null;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.STORGE_STORAGE_TEST_RESULT".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertEquals(android.text.format.Formatter.formatFileSize(app(), new File(card).getTotalSpace()),
                answer.getStringExtra("storage_test_result"));
    }

    /**
     * ACTION_BATTERY_CHANGED with only EXTRA_PLUGGED set: 0 means unplugged and
     * BATTERY_PLUGGED_USB means on USB. The tests send it sticky, so a receiver registered after
     * the broadcast still gets the latest one.
     */
    static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void usbPassesWhenTheCableIsPulledThenPutBack() throws Exception {
        // Sent before the screen exists, so the screen starts with USB plugged and asks for
        // removal; unplugging then asks for insertion, and plugging back in passes.
        app().sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        Activity usb = screen("USBTestActivity", "USB Test", "").get();
        idle(0);
        assertEquals(usb.getString(R.string.usb_step_remove), ((TextView) usb.findViewById(R.id.test_text0)).getText().toString());
        app().sendStickyBroadcast(battery(0));
        idle(0);
        assertEquals(usb.getString(R.string.usb_step_insert), ((TextView) usb.findViewById(R.id.test_text0)).getText().toString());
        app().sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
        idle(0);
        assertTrue(offered(R.id.button1));
    }

    @Test
    public void otgPassesWhenTheDiskGoesAndComesBack() throws Exception {
        // A file named sda in the card directory is the Path the screen watches. While it exists,
        // the screen first shows ogt_info_removed.
        File disk = new File(card, "sda");
        disk.createNewFile();
        Files.write(disk.toPath(), "disk".getBytes());
        org.robolectric.android.controller.ActivityController<Activity> controller = screen("OTGActivity", "OTG Test",
                setting("Path", disk.getPath()));
        Activity otg = controller.get();
        assertEquals(otg.getString(R.string.ogt_info_removed), text(otg));
        disk.delete();
        // Polls up to 50 times, 50 ms apart (2.5 s), for the inserted text after the file is
        // deleted, then recreates the file and polls the same way until a dialog appears.
        for (int i = 0; i < 50 && !otg.getString(R.string.ogt_info_inserted).equals(text(otg)); i++) {
            Thread.sleep(50);
            idle(0);
        }
        disk.createNewFile();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(offered(R.id.button1));
        // Ends the screen's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }

    @Test
    public void hdmiShowsThePlugAndPlaysItsTone() throws Exception {
        // Gives any media source a 500 ms duration so the tone can play on the shadow player.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // Action1 names the broadcast the screen listens to. A state of int 1 shows the on text,
        // and a state of boolean false shows the off text.
        Activity hdmi = screen("HDMIActivity", "HDMI Test", setting("Action1", "fqc.test.HDMI")).get();
        TextView text = hdmi.findViewById(R.id.test_text);
        assertEquals(hdmi.getString(R.string.hdmi_info_init), text.getText().toString());
        app().sendBroadcast(new Intent("fqc.test.HDMI").putExtra("state", 1));
        idle(0);
        assertEquals(hdmi.getString(R.string.hdmi_info_on), text.getText().toString());
        app().sendBroadcast(new Intent("fqc.test.HDMI").putExtra("state", false));
        idle(0);
        assertEquals(hdmi.getString(R.string.hdmi_info_off), text.getText().toString());
    }

    @Test
    public void ethernetShowsTheMacAddress() throws Exception {
        Activity eth = screen("ShowEthernet", "Ethernet Test", "").get();
        File address = new File("/sys/class/net/eth0/address");
        // The expected text depends on the host: "MAC Address:" plus the first line of eth0's
        // address file when that file can be read, else empty. After 100 seconds of looper time, a
        // dialog is showing.
        String mac = address.canRead() ? "MAC Address:" + Files.readAllLines(address.toPath()).get(0) : "";
        assertEquals(mac, ((TextView) eth.findViewById(R.id.textView1)).getText().toString());
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wimaxOpensTheDiagnosticsApp() throws Exception {
        // PackageName and ClassName name the activity the screen starts, and the started intent's
        // class name must match.
        Activity wimax = screen("ShowWiMAX", "WiMAX Test", setting("PackageName", "com.example.wimax")
                + setting("ClassName", "com.example.wimax.Diag")).get();
        assertEquals("com.example.wimax.Diag", shadowOf(wimax).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wimaxInfoOpensAndItsDialogClosesIt() {
        // info_type 0 leaves the text empty. Touching the screen opens an AlertDialog whose
        // positive button finishes the activity.
        WiMAXInfo info = Robolectric.buildActivity(WiMAXInfo.class, new Intent().putExtra("info_type", 0)).setup().get();
        assertEquals("", ((TextView) info.findViewById(R.id.wimaxinfo_text)).getText().toString());
        info.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(info.isFinishing());
    }
}
