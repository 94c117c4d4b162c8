/*
 * Passes debug and error messages straight to the platform log, under the caller's tag.
 */
package com.melrolia.fmradio;

import android.util.Log;

/**
 * The FM radio's log.
 */
public class DBLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
