/*
 * Robolectric tests for the device information screen and the factory reset screen, each opened
 * with screen and an XML fragment of settings. The information test fakes the baseband property,
 * the IMEI, an SD card directory and a FeliCa copy command, then checks the summary of each
 * enabled row. The reset tests first post a sticky battery level through battery, then use confirm
 * to get the confirmation dialog. They check each outcome: the low-battery text, a wipe through
 * the active device admin, a request for that admin, the storage formatter service, or a plain
 * pass-on after cancel.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.app;
import static com.melrolia.fqc.Phone.file;
import static com.melrolia.fqc.Phone.idle;
import static com.melrolia.fqc.Phone.screen;
import static com.melrolia.fqc.Phone.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.fqc.child.ExtSDCardTestReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoResetTest {

    @Test
    public void deviceInformationShowsTheEnabledRowsWithTheirValues() throws Exception {
        // The SD capacity row has its answer from the companion receiver registered here.
        app().registerReceiver(new ExtSDCardTestReceiver(), ExtSDCardTestReceiver.requests());
        SystemProperties.set("gsm.version.baseband", "MPSS.TEST.1");
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        String card = Files.createTempDirectory("card").toString();
        String felica = card + "/felica";
        // &amp; is an XML entity, so the item's name reads SW & HW Version Test once parsed.
        PreferenceActivity info = (PreferenceActivity) screen("DeviceInfoActivity", "SW &amp; HW Version Test",
                "<LinuxKernelVersion enable=\"true\"/><BasebandVersion enable=\"true\"/><IMEI enable=\"true\"/>"
                        + "<LCM enable=\"true\">" + setting("Path", file("lcm-panel-7")) + "</LCM><FQCVersion enable=\"true\"/>"
                        + "<SDCapacity enable=\"true\">" + setting("Path", card) + "</SDCapacity>"
                        + "<FelicaId enable=\"true\">" + setting("Path", felica)
                        + setting("Command", "cp " + file("felica-01") + " " + felica) + "</FelicaId>").get();
        idle(0);
        PreferenceScreen rows = info.getPreferenceScreen();
        // Seven elements are enabled in the fragment, so seven rows are expected.
        assertEquals(7, rows.getPreferenceCount());
        assertEquals("FELICA-01", rows.findPreference("FelicaId").getSummary());
        assertEquals("MPSS.TEST.1", rows.findPreference("BaseBandVersion").getSummary());
        assertEquals("356938035643809", rows.findPreference("IMEI").getSummary());
        assertEquals("LCM-PANEL-7", rows.findPreference("LCMId").getSummary());
        assertEquals("1.0", rows.findPreference("FQCVersion").getSummary());
        assertTrue(rows.findPreference("sdcardcap").getSummary().toString().endsWith(" MB"));
        // The kernel row starts with the JVM's os.version and then a line break.
        assertTrue(rows.findPreference("LinuxKernelVersion").getSummary().toString().startsWith(System.getProperty("os.version") + "\n"));
        // After ten seconds the screen shows a dialog of its own, with R.id.button1 not offered.
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Phone.offered(R.id.button1));
    }

    static void battery(int level) {
        // A sticky broadcast is delivered again when the reset screen registers for battery
        // changes later; level is read against a scale of 100, so 20 means twenty percent.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    static AlertDialog confirm() {
        // Runs the pending work first, so the dialog the screen posts exists before it is fetched.
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void lowBatteryStopsTheFactoryReset() throws Exception {
        // Twenty percent is low enough that the screen shows LowBatteryString in place of the
        // confirmation dialog.
        battery(20);
        Activity reset = screen("FactoryReset", "Factory Reset", "").get();
        idle(0);
        TextView text = (TextView) ((ViewGroup) reset.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(reset.getString(R.string.LowBatteryString), text.getText().toString());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void factoryResetWipesThroughTheActiveDeviceAdmin() throws Exception {
        battery(80);
        DevicePolicyManager policy = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin is active before the screen opens, so confirming wipes straight away, exactly
        // once.
        shadowOf(policy).setActiveAdmin(new ComponentName(app(), FQCDeviceAdminReceiver.class));
        screen("FactoryReset", "Factory Reset", "");
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void factoryResetAsksForTheDeviceAdminFirst() throws Exception {
        battery(80);
        DevicePolicyManager policy = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        Activity reset = screen("FactoryReset", "Factory Reset", "").get();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Without an active admin, confirming asks for one first and does not wipe.
        Intent activate = shadowOf(reset).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, activate.getAction());
        assertEquals(0, shadowOf(policy).getWipeCalledTimes());
        shadowOf(policy).setActiveAdmin(new ComponentName(app(), FQCDeviceAdminReceiver.class));
        // Once the admin is active and the request comes back RESULT_OK, the wipe happens.
        shadowOf(reset).receiveResult(activate, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void factoryResetFormatsThroughTheStorageFormatter() throws Exception {
        battery(80);
        // With FormatSDcard enabled, confirming starts the platform's external storage formatter
        // service instead.
        Activity reset = screen("FactoryReset", "Factory Reset", "<FormatSDcard enable=\"true\"/>").get();
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent format = shadowOf(reset).getNextStartedService();
        assertEquals(new ComponentName("android", "com.android.internal.os.storage.ExternalStorageFormatter"), format.getComponent());
    }

    @Test
    public void cancelledFactoryResetPassesOn() throws Exception {
        battery(80);
        Activity reset = screen("FactoryReset", "Factory Reset", "").get();
        // Cancelling finishes the screen with RESULT_OK.
        confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
    }
}
