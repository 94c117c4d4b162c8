/*
 * Robolectric tests drive the factory test list through whole runs. Every test that dials sets a
 * configuration with config first, then opens FQCTestItemListActivity by a dial code. Each started
 * screen is taken with next, answered by back presses, dialog buttons or cancelled results, and
 * handed back with result or receiveResult. The outcomes are then read from DataBaseConfig and
 * from the FCI summary screen, whose back handling decides between a retest round and closing the
 * list.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.app;
import static com.melrolia.fqc.Phone.config;
import static com.melrolia.fqc.Phone.dial;
import static com.melrolia.fqc.Phone.idle;
import static com.melrolia.fqc.Phone.item;
import static com.melrolia.fqc.Phone.next;
import static com.melrolia.fqc.Phone.press;
import static com.melrolia.fqc.Phone.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.fqc.activity.AutoTestController;
import com.melrolia.fqc.activity.FCI;
import com.melrolia.fqc.activity.RunAllTest;
import com.melrolia.fqc.activity.ShowBackgroundTests;
import com.melrolia.fqc.activity.ShowCalStatus;
import com.melrolia.fqc.activity.ShowEthernet;
import com.melrolia.fqc.utility.DataBaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TestRunTest {
    /**
     * The run has four rows, with RunAllTest first and FCI last; the first test expects the FCI
     * summary to total 2, so only the calibration and ethernet rows are counted.
     */
    private static final String RUN = item("RunAllTest", "Run All Test") + item("ShowCalStatus", "Calibration Data Test")
            + item("ShowEthernet", "Ethernet Test") + item("FCI", "Final Confirmation Information");

    /**
     * Expected texts are read from the same string resources the screens use, so the assertions
     * follow those resources rather than fixed English.
     */
    private static String title(int res) {
        return app().getString(res);
    }

    @Test
    public void automaticRunGoesThroughEveryRowToFCI() throws Exception {
        config(RUN);
        FQCTestItemListActivity list = dial("372");
        Activity cal = next(list).get();
        assertEquals(ShowCalStatus.class, cal.getClass());
        assertEquals(0, cal.getIntent().getIntExtra("testMode", -1));
        // Back on the calibration screen opens its result dialog, and button2 answers it with a
        // failure; the FCI checks below show that failure as row 0's result.
        cal.onBackPressed();
        press(R.id.button2);
        result(list, cal);

        Activity eth = next(list).get();
        assertEquals(ShowEthernet.class, eth.getClass());
        // A cancelled ethernet result does not move on: the next started screen is ShowEthernet
        // again, in the run's automatic mode.
        shadowOf(list).receiveResult(eth.getIntent(), Activity.RESULT_CANCELED, null);
        eth = next(list).get();
        assertEquals(ShowEthernet.class, eth.getClass());
        // Here button1 passes ethernet, which gives the pass count of 1 next to calibration's fail
        // count of 1 on the FCI screen.
        eth.onBackPressed();
        press(R.id.button1);
        result(list, eth);

        // ShowBackgroundTests opens after the last tested row and before FCI, although it is not a
        // row in RUN.
        Activity background = next(list).get();
        assertEquals(ShowBackgroundTests.class, background.getClass());
        background.onBackPressed();
        result(list, background);
        Activity fci = next(list).get();
        assertEquals(FCI.class, fci.getClass());
        assertEquals(title(R.string.fci_total) + ":2", ((TextView) fci.findViewById(R.id.total)).getText().toString());
        assertEquals(title(R.string.fci_pass) + ":1", ((TextView) fci.findViewById(R.id.pass)).getText().toString());
        assertEquals(title(R.string.fci_fail) + ":1", ((TextView) fci.findViewById(R.id.fail)).getText().toString());
        ListView rows = fci.findViewById(R.id.test);
        assertEquals(2, rows.getAdapter().getCount());
        // Adapter row 0 is the calibration item, so its result text must be the fail label.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(title(R.string.showcalstatus_title), ((TextView) row.findViewById(R.id.itemname)).getText().toString());
        assertEquals(title(R.string.fci_fail), ((TextView) row.findViewById(R.id.itemresult)).getText().toString());
    }

    @Test
    public void countDownPressesTheDefaultButtonAndTheResultIsKept() throws Exception {
        config(RUN);
        FQCTestItemListActivity list = dial("372");
        Activity cal = next(list).get();
        cal.onBackPressed();
        // No button is pressed. After idle(11) the dialog's countdown presses the default button
        // for the screen, which then finishes.
        idle(11);
        assertTrue(cal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
        DataBaseConfig config = new DataBaseConfig(app());
        // The activity result is RESULT_OK, yet the stored result is false, so the pressed default
        // button records a failure. The count shows one run of this item.
        assertFalse(config.getTestResult("Calibration Data Test"));
        assertEquals(1, config.getItemTestCount(title(R.string.showcalstatus_title)));

        // a test in manual mode runs its timer, then offers Pass after its time
        Intent manual = new Intent(app(), ShowCalStatus.class).putExtra("testMode", 1);
        Activity again = Robolectric.buildActivity(ShowCalStatus.class, manual).setup().get();
        // In manual mode (testMode 1), after idle(10) the dialog is showing and button3 is
        // visible.
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.button3).getVisibility());
        press(R.id.button1);
        assertTrue(again.isFinishing());
        assertTrue(config.getTestResult("Calibration Data Test"));
        // Pressing button1 stores a pass, and the count rises to 2 because both runs write to the
        // same database.
        assertEquals(2, config.getItemTestCount(title(R.string.showcalstatus_title)));
    }

    @Test
    public void debugTapRunsOneRowAndRetestStartsItAgain() throws Exception {
        config(RUN);
        // Dial code 3721 opens the list without starting any test; a row runs only when it is
        // tapped.
        FQCTestItemListActivity list = dial("3721");
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        ListView rows = list.getListView();
        // Position 2 is the ethernet row, the third item in RUN, and it starts in testMode 1.
        shadowOf(rows).performItemClick(2);
        Activity eth = next(list).get();
        assertEquals(ShowEthernet.class, eth.getClass());
        assertEquals(1, eth.getIntent().getIntExtra("testMode", -1));
        eth.finish();
        shadowOf(list).receiveResult(eth.getIntent(), Activity.RESULT_CANCELED, null);
        // A cancelled result restarts the same row, while RESULT_OK afterwards starts nothing
        // further.
        assertEquals(ShowEthernet.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).receiveResult(eth.getIntent(), Activity.RESULT_OK, null);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void runAllTestPassesItselfAndBackStopsTheRun() {
        RunAllTest run = Robolectric.buildActivity(RunAllTest.class).setup().get();
        idle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(run).getResultCode());
        RunAllTest stopped = Robolectric.buildActivity(RunAllTest.class).setup().get();
        // A back press before the first idle gives result code 1 (Activity.RESULT_FIRST_USER)
        // instead of RESULT_OK.
        stopped.onBackPressed();
        idle(1);
        assertEquals(1, shadowOf(stopped).getResultCode());
    }

    @Test
    public void fciBackSendsFailuresToARetestRound() throws Exception {
        config(RUN);
        FQCTestItemListActivity list = dial("372");
        DataBaseConfig config = new DataBaseConfig(app());
        // One failed and one passed result leave exactly one entry in FAILITEM.
        config.setTestResult(0, 0, "Calibration Data Test", title(R.string.showcalstatus_title), false, false);
        config.setTestResult(0, 0, "Ethernet Test", title(R.string.Ethernet_title), true, false);
        // The screen started by dialing is taken off the queue, so later checks see only screens
        // started by onActivityResult.
        shadowOf(list).getNextStartedActivity();
        Intent toFci = new Intent(app(), FCI.class).putExtra("testTime", 90500L);
        FCI fci = Robolectric.buildActivity(FCI.class, toFci).setup().get();
        fci.onBackPressed();
        assertEquals(FCI.RESULT_FINALTEST, shadowOf(fci).getResultCode());
        ArrayList<Integer> failed = shadowOf(fci).getResultIntent().getIntegerArrayListExtra("FAILITEM");
        assertEquals(1, failed.size());
        // A result intent without FAILITEM still starts a screen, which is drained here.
        list.onActivityResult(FQCTestItemListActivity.AUTO_TEST_MODE, FCI.RESULT_FINALTEST, new Intent().putExtra("FCI", false));
        shadowOf(list).getNextStartedActivity();
        // With the FAILITEM list from FCI, the retest round starts at ShowCalStatus, the only
        // failed row.
        list.onActivityResult(FQCTestItemListActivity.AUTO_TEST_MODE, FCI.RESULT_FINALTEST, shadowOf(fci).getResultIntent());
        assertEquals(ShowCalStatus.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fciWithoutFailuresAsksBeforeClosingTheList() throws Exception {
        config(RUN);
        FQCTestItemListActivity list = dial("372");
        new DataBaseConfig(app()).setTestResult(0, 0, "Ethernet Test", title(R.string.Ethernet_title), true, false);
        FCI fci = Robolectric.buildActivity(FCI.class, new Intent(app(), FCI.class)).setup().get();
        fci.onBackPressed();
        // With no failures, the first back press only hides fciview.
        assertEquals(View.GONE, fci.findViewById(R.id.fciview).getVisibility());
        // The second back press asks for confirmation, and button1 ends FCI with RESULT_QUIT,
        // which makes the list finish.
        fci.onBackPressed();
        press(R.id.button1);
        assertEquals(FCI.RESULT_QUIT, shadowOf(fci).getResultCode());
        list.onActivityResult(FQCTestItemListActivity.AUTO_TEST_MODE, FCI.RESULT_QUIT, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void backgroundTestsAreListedWithTheirState() throws Exception {
        // The Path is the JVM temp directory, so the extended SD check works on a directory the
        // test process can use.
        config(item("RunAllTest", "Run All Test") + "<ShowExtendedSD name=\"Extended SD Card\" enable=\"true\"><Path value=\""
                + System.getProperty("java.io.tmpdir") + "\" enable=\"true\"/></ShowExtendedSD>" + item("FCI", "FCI"));
        dial("372");
        // Right after dialing, the SD card item is entry 0 of gAutoTestList and already reports
        // TS_SUCCESS.
        AutoTestController sd = ((FQCApplication) app()).gAutoTestList.get(0);
        assertEquals(AutoTestController.TestStatus.TS_SUCCESS, sd.GetTestStatus());
        ShowBackgroundTests background = Robolectric.buildActivity(ShowBackgroundTests.class).setup().get();
        idle(1);
        // The list has no id and is reached as the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) background.findViewById(android.R.id.content)).getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Extended SD Card", ((TextView) row.findViewById(R.id.itemname)).getText().toString());
        assertEquals("Pass", ((TextView) row.findViewById(R.id.itemresult)).getText().toString());
        background.onBackPressed();
        // Back returns RESULT_SHOW_BACKGROUND and also clears gAutoTestList.
        assertEquals(ShowBackgroundTests.RESULT_SHOW_BACKGROUND, shadowOf(background).getResultCode());
        assertTrue(((FQCApplication) app()).gAutoTestList.isEmpty());
    }
}
