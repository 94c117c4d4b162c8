/*
 * Robolectric tests for the automatic items of the factory test list. run builds a config that
 * holds RunAllTest, one item and FCI, dials "372" to get the item list, lets the given seconds
 * pass, and takes the newest AutoTestController from the application's gAutoTestList. Faked
 * platform state decides whether each item passes or fails: SIM state, Bluetooth and Wi-Fi
 * broadcasts, location fixes, and files made by file(). recorded then checks that the controller
 * status, the database and the backup preferences agree. The static list field is set by run and
 * read by later steps, so run has to come first.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.app;
import static com.melrolia.fqc.Phone.config;
import static com.melrolia.fqc.Phone.dial;
import static com.melrolia.fqc.Phone.file;
import static com.melrolia.fqc.Phone.setting;
import static com.melrolia.fqc.Phone.idle;
import static com.melrolia.fqc.Phone.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.melrolia.fqc.activity.AutoTestController;
import com.melrolia.fqc.activity.AutoTestController.TestStatus;
import com.melrolia.fqc.activity.FCI;
import com.melrolia.fqc.activity.ShowBackgroundTests;
import com.melrolia.fqc.child.ExtSDCardTestReceiver;
import com.melrolia.fqc.utility.DataBaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoTestControllerTest {

    /**
     * Starts a factory run of the one automatic item and gives back its controller.
     */
    static AutoTestController run(String element, String name, String settings) throws Exception {
        return run(element, name, settings, 0);
    }

    /**
     * The element name picks the item type, name becomes its US name, and settings is inserted as
     * the element's children.
     */
    static AutoTestController run(String element, String name, String settings, int seconds) throws Exception {
        config(item("RunAllTest", "Run All Test") + "<" + element + " name=\"" + name + "\" enable=\"true\">" + settings
                + "</" + element + ">" + item("FCI", "Final Confirmation Information"));
        list = dial("372");
        // Takes the activity that the list started off the shadow's queue, so later lookups on
        // list see only the activities started after this one.
        shadowOf(list).getNextStartedActivity();
        idle(seconds);
        List<AutoTestController> tests = ((FQCApplication) app()).gAutoTestList;
        // The list keeps growing within one test, for example the second run in
        // switchNodesThatThisMachineLacksFail, so the newest controller is the last entry. The
        // name check below makes sure it is the item just configured.
        AutoTestController test = tests.get(tests.size() - 1);
        assertEquals(name, test.GetName());
        return test;
    }

    private static FQCTestItemListActivity list;

    static void recorded(AutoTestController test, boolean pass) {
        // Checks three places. The status is checked, then the database row through getTestResult,
        // which looks up the US name that run stored, and then the backup map, where a missing key
        // gives null and fails the comparison.
        assertEquals(pass ? TestStatus.TS_SUCCESS : TestStatus.TS_FAILED, test.GetTestStatus());
        DataBaseConfig config = new DataBaseConfig(app());
        assertEquals(pass, config.getTestResult(test.GetName()));
        assertEquals(pass, config.getAllTestResultBackMap().get(test.GetName()));
    }

    @Test
    public void realTimeClockPassesWhenItAdvances() throws Exception {
        // rtc is the path of a file that starts out holding 1000.
        String rtc = file("1000");
        AutoTestController test = run("RTCActivity", "Real Time Clock", setting("Path", rtc));
        // The clock value has not changed yet, so the item cannot decide.
        assertEquals(TestStatus.TS_RUNNING, test.GetTestStatus());
        // Overwrites the file with 1001, so on the next second the item sees the value advance.
        new FileWriter(rtc).append("1001").close();
        idle(1);
        recorded(test, true);
    }

    @Test
    public void sdCardIsTestedByTheCompanionTester() throws Exception {
        // Registering the receiver on the application lets the SD item's requests be answered
        // during the 30 seconds that run waits.
        app().registerReceiver(new ExtSDCardTestReceiver(), ExtSDCardTestReceiver.requests());
        AutoTestController test = run("SDTestActivity", "SD Card Test",
                setting("Path", System.getProperty("java.io.tmpdir")), 30);
        idle(0);
        recorded(test, true);
    }

    @Test
    public void simCardPassesWithACardInPlace() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        recorded(run("SIMTestActivity", "SIM Card Test", ""), true);
    }

    @Test
    public void bluetoothIsSwitchedOnAndFindsADevice() throws Exception {
        AutoTestController test = run("ShowBluetoothTest", "Bluetooth Test", "", 1);
        // The item switches Bluetooth on itself within the first second; the two broadcasts then
        // report the adapter on and a device found.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND));
        idle(0);
        recorded(test, true);
    }

    @Test
    public void wifiIsSwitchedOnAndFindsAnAccessPoint() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Starts with no scan results, so the first scan broadcast must leave the item running.
        shadowOf(wifi).setScanResults(List.of());
        AutoTestController test = run("ShowWifiTest", "WIFI Test", "", 1);
        assertTrue(wifi.isWifiEnabled());
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(0);
        assertEquals(TestStatus.TS_RUNNING, test.GetTestStatus());
        // One access point in the results is enough for the next broadcast to pass.
        shadowOf(wifi).setScanResults(List.of(new ScanResult()));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(0);
        recorded(test, true);
    }

    @Test
    public void gpsFixPassesAndReachesFCI() throws Exception {
        AutoTestController test = run("ShowGPSTest", "GPS Test", "", 1);
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates come back on the FCI screen as 24.5,121.25.
        fix.setLatitude(24.5);
        fix.setLongitude(121.25);
        shadowOf(location).simulateLocation(fix);
        idle(0);
        recorded(test, true);
        // Hands the list the result that closes the background screen, which leads it to open FCI.
        list.onActivityResult(FQCTestItemListActivity.AUTO_TEST_MODE, ShowBackgroundTests.RESULT_SHOW_BACKGROUND, null);
        FCI fci = (FCI) Phone.next(list).get();
        assertEquals("GPS:\tposition\t24.5,121.25", ((TextView) fci.findViewById(R.id.gpsinfo)).getText().toString());
    }

    @Test
    public void touchPanelSelfTestReadsItsResultLater() throws Exception {
        AutoTestController test = run("TouchPanelST", "Touch Panel Self Test",
                setting("PathWrite", file("1")) + setting("PathRead", file("0")));
        idle(5);
        recorded(test, true);
    }

    @Test
    public void switchNodesThatThisMachineLacksFail() throws Exception {
        // Both items read hardware nodes that the test machine lacks, so both fail; the second run
        // also shows that run picks the newest controller.
        recorded(run("DetectSIM", "Detect SIMCAP Test", setting("Sim1Condition", "true")), false);
        recorded(run("DetectCap", "Detect Cap Test", ""), false);
    }

    @Test
    public void dtvPassesWhenItsNodeMatches() throws Exception {
        // The node holds 1, which equals DTVPassCondition, so the item passes.
        recorded(run("ShowDTVTest", "DTV Test", setting("DTVPath", file("1")) + setting("DTVPassCondition", "1")), true);
    }

    @Test
    public void onlyRadioTestsStartAgainByThemselvesUntilTheListCloses() throws Exception {
        // With no SIM card the SIM item fails.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        AutoTestController sim = run("SIMTestActivity", "SIM Card Test", "");
        recorded(sim, false);
        idle(10);
        // After ten more seconds the count stays 1, so the SIM item did not start again. The count
        // is looked up by the title string because getItemTestCount matches the system-name
        // column.
        assertEquals(1, new DataBaseConfig(app()).getItemTestCount(app().getString(R.string.simcard_title)));
        AutoTestController gps = run("ShowGPSTest", "GPS Test", "", 61);
        recorded(gps, false);
        // GPS failed after 61 seconds but is running again 3 seconds later.
        idle(3);
        assertEquals(TestStatus.TS_RUNNING, gps.GetTestStatus());
        // After the list is destroyed the GPS item stops restarting, so it ends failed with
        // exactly two runs counted.
        list.onDestroy();
        idle(64);
        recorded(gps, false);
        assertEquals(2, new DataBaseConfig(app()).getItemTestCount(app().getString(R.string.gpstest_title)));
    }

    @Test
    public void retestRoundRerunsOnlyTheFailedBackgroundItems() throws Exception {
        // The DTV node holds 0 against a pass condition of 1, so DTV fails while the extended SD
        // item is given a real directory.
        config(item("RunAllTest", "Run All Test") + "<ShowDTVTest name=\"DTV Test\" enable=\"true\">"
                + setting("DTVPath", file("0")) + setting("DTVPassCondition", "1") + "</ShowDTVTest>"
                + "<ShowExtendedSD name=\"Extended SD Card\" enable=\"true\">"
                + setting("Path", System.getProperty("java.io.tmpdir")) + "</ShowExtendedSD>"
                + item("FCI", "Final Confirmation Information"));
        FQCTestItemListActivity list = dial("372");
        idle(0);
        List<AutoTestController> tests = ((FQCApplication) app()).gAutoTestList;
        assertEquals(2, tests.size());
        for (AutoTestController test : tests) {
            test.StopTest();
        }
        // The intent marks an FCI retest and carries the ids of every row whose success flag is 0.
        Intent retest = new Intent().putExtra("FCI", true).putIntegerArrayListExtra("FAILITEM",
                new DataBaseConfig(app()).getFailItemsId());
        list.onActivityResult(FQCTestItemListActivity.AUTO_TEST_MODE, FCI.RESULT_FINALTEST, retest);
        // Only one controller is added, and it is DTV, so the retest round reruns only the failed
        // item.
        assertEquals(3, tests.size());
        assertEquals("DTV Test", tests.get(2).GetName());
    }
}
