package com.melrolia.fqc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Plays the phone for the tests: a config of the test's own, the secret code, and the screens
 * that the app starts.
 */
public class Phone {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a config whose items are the given elements, and points fqc.xmlpath at it.
     */
    public static File config(String items) throws IOException {
        File file = File.createTempFile("fqc", ".xml");
        FileWriter writer = new FileWriter(file);
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<fqcsetting project=\"test\">"
                + "<TestModeConfig><Device value=\"TEST_MODE_PHONE\" enable=\"true\"/></TestModeConfig>"
                + items + "</fqcsetting>");
        writer.close();
        SystemProperties.set("fqc.xmlpath", file.getPath());
        return file;
    }

    public static String item(String element, String name) {
        return "<" + element + " name=\"" + name + "\" enable=\"true\"/>";
    }

    /**
     * Dials the code and builds the list that the app's receiver starts.
     */
    public static FQCTestItemListActivity dial(String code) throws Exception {
        StartFQC.dial(app(), code);
        Intent started = shadowOf(app()).getNextStartedActivity();
        FQCTestItemListActivity list = Robolectric.buildActivity(FQCTestItemListActivity.class, started).setup().get();
        StartFQC.settle();
        return list;
    }

    /**
     * Builds the screen that the activity started last, as the phone would.
     */
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the finished screen's result back to the activity that started it.
     */
    public static void result(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Lets time pass on the main looper.
     */
    public static void idle(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /**
     * Presses a button of the result dialog now showing.
     */
    public static void press(int button) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Lists one item in a debug start, taps its row and builds the screen that the list starts.
     */
    public static <T extends Activity> ActivityController<T> screen(String element, String name, String settings)
            throws Exception {
        config("<" + element + " name=\"" + name + "\" enable=\"true\">" + settings + "</" + element + ">");
        FQCTestItemListActivity list = dial("3721");
        shadowOf(list.getListView()).performItemClick(0);
        return next(list);
    }

    public static String setting(String key, String value) {
        return "<" + key + " value=\"" + value + "\" enable=\"true\"/>";
    }

    public static String file(String text) throws IOException {
        File file = File.createTempFile("node", ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file.getPath();
    }

    /**
     * The button that the showing result dialog offers, or null when it is hidden.
     */
    public static boolean offered(int button) {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button).getVisibility() == android.view.View.VISIBLE;
    }
}
