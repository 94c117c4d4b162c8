/*
 * Tests the speaker and loopback screens against Robolectric's shadow MediaPlayer. The @Before
 * hook gives every media source a short duration and records each new player, so plays checks the
 * newest one and a fired completion callback shows the clip restarting. The loopback screens run
 * shell commands from their settings; the tests set these commands to touch temp files and poll
 * for those files to learn when the on and off commands ran.
 */
package com.melrolia.fqc;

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
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /**
     * Shadows of the players the app creates, in creation order; filled by the create listener and
     * read by index.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void clips() {
        // Every data source reports a 500 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    void plays(int clip) {
        // Checks the newest player: its source must be the android.resource URI built from the
        // package name and the raw resource id, and it must be started.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("android.resource://com.melrolia.fqc/" + clip), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    /**
     * Sets the wired-headset flag on the AudioManager and broadcasts ACTION_HEADSET_PLUG with
     * state 1 or 0, then runs the looper so the screen's receiver handles it.
     */
    static void plug(Activity screen, boolean in) {
        ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(in);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0));
        idle(0);
    }

    /**
     * Builds a shell command whose only effect is to create the file, so the file's existence
     * shows that the command ran.
     */
    static String command(String file) {
        return "touch " + file;
    }

    /**
     * Polls up to 100 times, 20 ms apart, running the main looper each time, then fails with the
     * path as its message if the file still does not exist.
     */
    static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(file.getPath(), file.exists());
    }

    @Test
    public void speakerLoopsItsClipWithAm3dOff() throws Exception {
        Activity speaker = screen("ShowSpeaker", "Speaker Test", setting("Path", "speakerlow")
                + "<TurnAm3dOff enable=\"true\"/>").get();
        plays(R.raw.speakerlow);
        // TurnAm3dOff makes the screen broadcast an intent whose AM3D_ON extra is false; it is the
        // first broadcast sent in this test.
        Intent am3d = shadowOf(speaker.getApplication()).getBroadcastIntents().get(0);
        assertFalse(am3d.getBooleanExtra("AM3D_ON", true));
        // Firing completion must end the first player and create a second one playing the same
        // clip, which is how the loop is seen. After three seconds, both button1 and button2 are
        // offered.
        players.get(0).invokeCompletionListener();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        plays(R.raw.speakerlow);
        idle(3);
        assertTrue(offered(R.id.button1));
        assertTrue(offered(R.id.button2));
    }

    @Test
    public void leftAndRightSpeakersPlayTheirClipsAtFullVolume() throws Exception {
        Activity left = screen("ShowSpeakerL", "Speaker L Test", "").get();
        plays(R.raw.speakerl);
        players.get(0).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        plays(R.raw.speakerl);
        AudioManager audio = (AudioManager) left.getSystemService(Context.AUDIO_SERVICE);
        // The left clip loops the same way, and the music stream is left at its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The right screen is built without closing the left one, so the list still holds the left
        // players and the right player is taken from its end.
        screen("ShowSpeakerR", "Speaker R Test", "");
        plays(R.raw.speakerr);
        ShadowMediaPlayer right = players.get(players.size() - 1);
        right.invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, right.getState());
        plays(R.raw.speakerr);
    }

    @Test
    public void headsetLoopbackRunsOnTheHookKeyAndStopsOnPause() throws Exception {
        // The files are created only to get unique names and then deleted, so they appear only
        // when the on or off command touches them.
        File on = File.createTempFile("loop", "on");
        File off = File.createTempFile("loop", "off");
        on.delete();
        off.delete();
        ActivityController<Activity> controller = screen("HeadsetLoopbackTest", "Headset Loopback Test",
                setting("ShellOnCommandPath", command(on.getPath())) + setting("ShellOffCommandPath", command(off.getPath()))
                        + setting("OnScriptDelay", "10") + setting("LockedTime", "2000"));
        Activity loop = controller.get();
        TextView info = loop.findViewById(R.id.test_info);
        assertEquals(loop.getString(R.string.headset_info_plugin), info.getText().toString());
        // First run: plugging in changes the prompt to the hook instruction, but without a hook
        // press, pressing back after two seconds gives no pass.
        plug(loop, true);
        assertEquals(loop.getString(R.string.headset_info_hook), info.getText().toString());
        idle(2);
        loop.onBackPressed();
        assertFalse(offered(R.id.button1));
        controller = screen("HeadsetLoopbackTest", "Headset Loopback Test",
                setting("ShellOnCommandPath", command(on.getPath())) + setting("ShellOffCommandPath", command(off.getPath()))
                        + setting("OnScriptDelay", "10") + setting("LockedTime", "2000"));
        loop = controller.get();
        // Second run: the hook key starts the on command. Pressing back right away leaves the same
        // dialog in place, and after two seconds (LockedTime is 2000), back offers pass.
        loop.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        waitFor(on);
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        loop.onBackPressed();
        assertTrue(before == org.robolectric.shadows.ShadowDialog.getLatestDialog());
        idle(2);
        loop.onBackPressed();
        assertTrue(offered(R.id.button1));
        // Pausing the screen runs the off command.
        controller.pause();
        waitFor(off);
    }

    @Test
    public void micLoopbacksRunOnPlugInAndStopOnPause() throws Exception {
        // Each of the three mic screens runs the same sequence with fresh temp files. Back before
        // plugging in fails, and its dialog is dismissed; plugging in runs the on command, and
        // pausing runs the off command.
        for (String mic : new String[] { "Mic1", "Mic2", "Mic3" }) {
            File on = File.createTempFile("mic", "on");
            File off = File.createTempFile("mic", "off");
            on.delete();
            off.delete();
            ActivityController<Activity> controller = screen(mic + "ToHeadsetLoop", mic + " Headset Loopback Test",
                    setting("ShellOnCommandPath", command(on.getPath())) + setting("ShellOffCommandPath", command(off.getPath()))
                            + setting("OnScriptDelay", "10"));
            Activity loop = controller.get();
            loop.onBackPressed();
            assertFalse(offered(R.id.button1));
            ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dismiss();
            plug(loop, true);
            idle(1);
            waitFor(on);
            controller.pause();
            waitFor(off);
        }
    }
}
