/*
 * Tests the SIM, SIM-switch and DTV screens. sim builds the SIM screen by hand so that the shadow
 * TelephonyManager's SIM state can be set between create and start. The dual-SIM and DTV tests
 * instead point settings at temp files holding the state text. Tests that check a second case call
 * screen or sim again, which rewrites the config and dials afresh.
 */
package com.melrolia.fqc;

import static com.melrolia.fqc.Phone.file;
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
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.fqc.activity.SIMTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimDetectTest {

    /**
     * Returns the text of the content view's first child, or of that child's first child when the
     * first child is a layout rather than a TextView.
     */
    static String text(Activity screen) {
        android.view.View view = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    /**
     * The SIM screen as the list starts it, with the phone's SIM in the given state.
     */
    static Activity sim(int state) throws Exception {
        // Follows the same steps as Phone.screen, except that the started activity is only
        // created, so the SIM state is in place before the screen starts and resumes.
        Phone.config(Phone.item("SIMTestActivity", "SIM Card Test"));
        FQCTestItemListActivity list = Phone.dial("3721");
        shadowOf(list.getListView()).performItemClick(0);
        Intent started = shadowOf(list).getNextStartedActivity();
        ActivityController<SIMTestActivity> controller = Robolectric.buildActivity(SIMTestActivity.class, started).create();
        shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
        return controller.start().resume().get();
    }

    @Test
    public void simCardPresentPassesAndAbsentFails() throws Exception {
        Activity present = sim(TelephonyManager.SIM_STATE_READY);
        assertEquals(present.getString(R.string.sim_info_string7), ((TextView) present.findViewById(R.id.simcard)).getText().toString());
        // A ready SIM shows sim_info_string7 and passes after a second; an absent one shows
        // sim_info_string8 and fails.
        idle(1);
        assertTrue(offered(R.id.button1));
        Activity absent = sim(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(absent.getString(R.string.sim_info_string8), ((TextView) absent.findViewById(R.id.simcard)).getText().toString());
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void dualSimReadsBothSlotsFromTheirStateFiles() throws Exception {
        // DSDS makes the screen read two slot files. "ready" in both passes, while "not inserted"
        // in slot 2 shows sim_info_string1 and sim_info_string5 on two lines and fails.
        Activity both = screen("SIMTestActivity", "SIM Card Test", "<DSDS enable=\"true\"/>"
                + setting("SIM1Path", file("ready")) + setting("SIM2Path", file("ready"))).get();
        idle(1);
        assertTrue(offered(R.id.button1));
        Activity one = screen("SIMTestActivity", "SIM Card Test", "<DSDS enable=\"true\"/>"
                + setting("SIM1Path", file("ready")) + setting("SIM2Path", file("not inserted"))).get();
        assertEquals(one.getString(R.string.sim_info_string1) + "\n" + one.getString(R.string.sim_info_string5),
                ((TextView) one.findViewById(R.id.simcard)).getText().toString());
        assertFalse(offered(R.id.button1));
    }

    @Test
    public void switchNodesThatThisMachineLacksFail() throws Exception {
        Activity sim = screen("DetectSIM", "Detect SIMCAP Test", "<Sim1Condition enable=\"true\"/>").get();
        assertEquals(sim.getString(R.string.detected_sim_title), text(sim));
        // Pressing back and letting ten seconds pass stores false under the item's name in
        // DataBaseConfig and finishes the screen. DetectCap is then checked the same way, for
        // finishing only.
        sim.onBackPressed();
        idle(10);
        assertFalse(new com.melrolia.fqc.utility.DataBaseConfig(sim).getTestResult("Detect SIMCAP Test"));
        assertTrue(sim.isFinishing());
        Activity cap = screen("DetectCap", "Detect Cap Test", "").get();
        assertEquals(cap.getString(R.string.detected_cap_title), text(cap));
        cap.onBackPressed();
        idle(10);
        assertTrue(cap.isFinishing());
    }

    @Test
    public void dtvPassesWhenItsNodeMatchesTheCondition() throws Exception {
        // The node file holds "locked", which equals DTVPassCondition, so after two seconds the
        // success text and the pass button are shown; a file holding "none" gives the fail text.
        Activity dtv = screen("ShowDTVTest", "DTV Test", setting("DTVPath", file("locked")) + setting("DTVPassCondition", "locked")).get();
        idle(2);
        assertEquals(dtv.getString(R.string.DTVTest_Success), text(dtv));
        assertTrue(offered(R.id.button1));
        Activity failing = screen("ShowDTVTest", "DTV Test", setting("DTVPath", file("none")) + setting("DTVPassCondition", "locked")).get();
        idle(2);
        assertEquals(failing.getString(R.string.DTVTest_Fail), text(failing));
        assertFalse(offered(R.id.button1));
    }
}
