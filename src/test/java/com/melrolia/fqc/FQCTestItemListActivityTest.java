/*
 * Robolectric tests for the FQC entry path: a dialed code starts FQCTestItemListActivity with
 * debug and OQC flags, the list is built from a configuration, and stored results, run counters
 * and the content provider are checked against it. Most tests call config first, then dial a code
 * to get the list screen, and read its rows through rows. Tests that depend on SystemProperties
 * set them before dialing, because the expected outcome depends on the values present when the
 * list starts.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.app;
import static com.melrolia.fqc.Phone.config;
import static com.melrolia.fqc.Phone.dial;
import static com.melrolia.fqc.Phone.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.preference.PreferenceManager;

import com.melrolia.fqc.provider.FQCProvider;
import com.melrolia.fqc.provider.FQCProvider.FQCColumn;
import com.melrolia.fqc.utility.DataBaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class FQCTestItemListActivityTest {
    /**
     * Items shared by the list tests: a manual keyboard item, an ALS item flagged HideWhenTestALL,
     * a SIM item, an item whose screen name matches no class, the confirmation item and Run All.
     * The factory list keeps only Keyboard, FCI and Run All, and the debug list adds ALS and SIM.
     * NoSuchScreen appears in neither.
     */
    private static final String ITEMS = item("KeyBoardTest", "Keyboard Test")
            + "<ShowALS name=\"ALS-Sensor Test\" enable=\"true\"><HideWhenTestALL enable=\"true\"/></ShowALS>"
            + item("SIMTestActivity", "SIM Card Test") + item("NoSuchScreen", "No Such Test")
            + item("FCI", "Final Confirmation Information") + item("RunAllTest", "Run All Test");

    /**
     * Reads the display names back in list order; each entry of getTestItemMap is a map whose
     * itemName key holds the name shown in the row.
     */
    static List<String> rows(FQCTestItemListActivity list) {
        List<String> rows = new ArrayList<String>();
        for (Object row : list.getTestItemMap()) {
            rows.add((String) ((Map<?, ?>) row).get("itemName"));
        }
        return rows;
    }

    @Test
    public void secretCodesStartTheListInTheirModes() throws Exception {
        // Each row is a code, the expected debug_on extra and the expected oqc_on extra; for
        // example, 3721 must start the list with debug on and OQC off.
        String[][] codes = { { "372", "false", "false" }, { "3721", "true", "false" }, { "672", "false", "true" },
                { "6721", "true", "true" } };
        for (String[] code : codes) {
            StartFQC.dial(app(), code[0]);
            // getNextStartedActivity takes the start off the queue, so each pass checks only the
            // start caused by its own dial.
            Intent started = shadowOf(app()).getNextStartedActivity();
            assertEquals(FQCTestItemListActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Boolean.parseBoolean(code[1]), started.getBooleanExtra("debug_on", false));
            assertEquals(Boolean.parseBoolean(code[2]), started.getBooleanExtra("oqc_on", false));
        }
        // A code outside the table must start nothing, so the queue is empty afterwards.
        StartFQC.dial(app(), "999");
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void factoryListKeepsKnownManualItemsWithRunAllFirst() throws Exception {
        config(ITEMS);
        // Run All comes first in the list even though it is last in ITEMS.
        assertEquals(List.of("Run All Test", "Keyboard Test", "Final Confirmation Information"), rows(dial("372")));
    }

    @Test
    public void debugListShowsHiddenAndAutomaticItems() throws Exception {
        config(ITEMS);
        assertEquals(List.of("Run All Test", "Keyboard Test", "ALS-Sensor Test", "SIM Card Test",
                "Final Confirmation Information"), rows(dial("3721")));
    }

    @Test
    public void withoutAConfigFileTheBundledOneIsReadAndSaid() throws Exception {
        // A path to a missing file makes the list fall back to its bundled configuration and show
        // the cda_data_exits toast.
        SystemProperties.set("fqc.xmlpath", "/no/such/fqc.xml");
        FQCTestItemListActivity list = dial("3721");
        assertEquals(app().getString(R.string.cda_data_exits), ShadowToast.getTextOfLatestToast());
        assertEquals("Run All Test", rows(list).get(0));
        assertTrue(rows(list).contains("ALS-Sensor Test"));
        assertTrue(rows(list).contains("Factory Reset"));
        // The bundled ALS threshold is saved under the fqcsetting_<tag>_<setting> key, here with
        // the value 30.
        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(app()).getString("fqcsetting_ShowALS_Threshold", null));
        // Factory Reset from the bundled configuration shows only in the debug list.
        assertFalse(rows(dial("372")).contains("Factory Reset"));
    }

    @Test
    public void aConfigThatCannotBeOpenedLeavesTheListEmptyAndSaysSo() throws Exception {
        // The temp directory exists but is not a file, so opening it fails; the list stays empty
        // with the confirm toast and does not fall back.
        SystemProperties.set("fqc.xmlpath", System.getProperty("java.io.tmpdir"));
        FQCTestItemListActivity list = dial("3721");
        assertTrue(rows(list).isEmpty());
        assertEquals("Please confirm fqc.xml is correct!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingThroughTheParserKeepsTheParsedSettings() throws Exception {
        // Runs the handler directly, without the activity, to check what parsing writes to
        // preferences.
        FQCXmlParseHandler handler = new FQCXmlParseHandler(app());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(config(ITEMS + "<ShowALS name=\"ALS-Sensor Test\" enable=\"true\">"
                + "<Threshold value=\"30\" enable=\"true\"/></ShowALS>"), handler);
        // Setting the path after parsing must store it under config and leave the parsed Threshold
        // of 30 in place.
        handler.setConfigPath("/data/fqc.xml");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("30", prefs.getString("fqcsetting_ShowALS_Threshold", null));
        assertEquals("/data/fqc.xml", prefs.getString("config", null));
    }

    @Test
    public void aDevicePropertyThatDiffersClosesTheList() throws Exception {
        // The device reports FQC phone while the configuration expects Other phone, so the list
        // finishes with the parity toast; when the values match, the second dial leaves the list
        // open.
        SystemProperties.set("ro.product.model", "FQC phone");
        config(ITEMS + "<DeviceProperties><Model name=\"ro.product.model\" value=\"Other phone\" enable=\"true\"/></DeviceProperties>");
        FQCTestItemListActivity list = dial("3721");
        assertTrue(list.isFinishing());
        assertEquals(app().getString(R.string.config_parity_error), ShadowToast.getTextOfLatestToast());

        config(ITEMS + "<DeviceProperties><Model name=\"ro.product.model\" value=\"FQC phone\" enable=\"true\"/></DeviceProperties>");
        assertFalse(dial("3721").isFinishing());
    }

    @Test
    public void oqcBackAsksBeforeLeaving() throws Exception {
        config(ITEMS);
        FQCTestItemListActivity list = dial("6721");
        // In OQC mode back opens a confirmation dialog: button2 keeps the list, and button1 lets
        // it finish.
        list.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(list.isFinishing());
        list.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aFactoryStartClearsTheResultsAndCountsTheRound() throws Exception {
        config(ITEMS);
        // Seeds one stored result so the test can tell whether starting the list clears it.
        new DataBaseConfig(app()).setTestResult(0, 0, "Keyboard Test", "Keyboard Test", true, false);
        SystemProperties.set("persist.sys.AutoRunCount", "4");
        dial("3721");
        // A debug start keeps the seeded result and counts a manual round, from unset to 1.
        assertEquals(1, new DataBaseConfig(app()).getAllTestResult().size());
        assertEquals(1, SystemProperties.getInt("persist.sys.ManualRunCount", 0));
        // A factory start counts an automatic round, 4 to 5, and clears the seeded result.
        dial("372");
        assertEquals(5, SystemProperties.getInt("persist.sys.AutoRunCount", 0));
        assertFalse(new DataBaseConfig(app()).getAllTestResult().containsKey("Keyboard Test"));
    }

    @Test
    public void providerServesTheItemsToOtherApps() {
        // Registers FQCProvider under its authority so the resolver calls below reach it.
        Robolectric.setupContentProvider(FQCProvider.class, FQCColumn.AUTHORITY);
        ContentResolver resolver = app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(FQCColumn.COLUMN_NAME_TESTITEM_US_NAME, "LED Test");
        values.put(FQCColumn.COLUMN_NAME_SYSTEM_NAME, "LED Test");
        values.put(FQCColumn.COLUMN_NAME_TEST_TIME, 1000);
        values.put(FQCColumn.COLUMN_NAME_IS_SUCCESS, false);
        values.put(FQCColumn.COLUMN_NAME_TEST_TIMES, 1);
        values.put(FQCColumn.COLUMN_NAME_IS_AUTOTEST, false);
        // Inserts a failed row, then updates that row to success; the same values are then
        // inserted again as a newer row.
        Uri row = resolver.insert(FQCColumn.CONTENT_URI, values);
        values.put(FQCColumn.COLUMN_NAME_IS_SUCCESS, true);
        assertEquals(1, resolver.update(row, values, null, null));
        Uri newer = resolver.insert(FQCColumn.CONTENT_URI, values);
        // Sorting by _ID in descending order must put the newer insert first.
        Cursor sorted = resolver.query(FQCColumn.CONTENT_URI, null, null, null, FQCColumn._ID + " DESC");
        assertTrue(sorted.moveToFirst());
        assertEquals(ContentUris.parseId(newer), sorted.getLong(sorted.getColumnIndex(FQCColumn._ID)));
        sorted.close();
        // After the newer row is deleted only the first remains, with is_success read back as 1.
        assertEquals(1, resolver.delete(newer, null, null));
        Cursor c = resolver.query(FQCColumn.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(ContentUris.parseId(row), c.getLong(c.getColumnIndex(FQCColumn._ID)));
        assertEquals(1, c.getInt(c.getColumnIndex(FQCColumn.COLUMN_NAME_IS_SUCCESS)));
        c.close();
        assertEquals(1, resolver.delete(row, null, null));
        // Deleting the last row leaves the provider with no rows.
        assertFalse(resolver.query(FQCColumn.CONTENT_URI, null, null, null, null).moveToFirst());
    }
}
