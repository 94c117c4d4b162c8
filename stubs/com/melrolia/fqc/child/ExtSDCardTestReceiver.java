/*
 * Stand-in for the companion tester app com.melrolia.fqc.child, another program that is not here.
 * It does the storage work on the path it is given: a write, read and delete of a file for the
 * card tests, the card's capacity for the device information. Whoever plays the phone (the start
 * example, a test) registers it, as installing the companion app would.
 */
package com.melrolia.fqc.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtSDCardTestReceiver extends BroadcastReceiver {
    private static final String PREFIX = "android.intent.action.";
    private static final String[] REQUESTS = { "REQUEST_SDCARD_TEST", "REQUEST_EXTERNAL_SDCARD_TEST", "STORGE_SDCARD_TEST" };

    public static IntentFilter requests() {
        IntentFilter filter = new IntentFilter();
        for (String request : REQUESTS) {
            filter.addAction(PREFIX + request);
        }
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        File dir = new File(intent.getStringExtra("ext_sdcard_path"));
        Intent answer = new Intent(intent.getAction() + "_RESULT");
        if (intent.getAction().equals(PREFIX + "STORGE_SDCARD_TEST")) {
            answer.putExtra("sdcard_test_result", dir.getTotalSpace() / (1024 * 1024) + " MB");
        } else {
            answer.putExtra("sdcard_test_result", writeReadDelete(dir));
        }
        context.sendBroadcast(answer);
    }

    private static boolean writeReadDelete(File dir) {
        File file = new File(dir, "fqc_child_test.txt");
        byte[] data = "FQC".getBytes();
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            byte[] read = new byte[data.length];
            FileInputStream in = new FileInputStream(file);
            int length = in.read(read);
            in.close();
            return file.delete() && length == data.length && new String(read).equals("FQC");
        } catch (IOException e) {
            return false;
        }
    }
}
