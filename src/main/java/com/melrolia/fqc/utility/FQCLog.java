/*
 * Thin wrappers over Android's Log that write verbose or error messages under the fixed "FQCLog"
 * tag, under a caller-supplied tag, or under a WIFI, BT or GPS tag. Every call is gated by the
 * DEBUG constant, so setting it to false silences all output.
 */
package com.melrolia.fqc.utility;

import android.util.Log;

public class FQCLog {
    private static final String TAG = "FQCLog";
    /**
     * Compile-time constant: when false, the guarded log calls become dead code.
     */
    private static final boolean DEBUG = true;

    public static final void Logv(String logString) {
        if (DEBUG) {
            Log.v(TAG, logString);
        }
    }

    /**
     * The parameter shadows the class TAG, so the caller's tag is used.
     */
    public static final void Logv(String TAG, String logString) {
        if (DEBUG) {
            Log.v(TAG, logString);
        }
    }


    public static final void Loge(String logString) {
        if (DEBUG) {
            Log.e(TAG, logString);
        }
    }

    public static final void Loge(String TAG, String logString) {
        if (DEBUG) {
            Log.e(TAG, logString);
        }
    }

    public static final void LogWIFI(String logString) {
        if (DEBUG) {
            Log.v("WIFI", logString);
        }
    }

    public static final void LogBT(String logString) {
        if (DEBUG) {
            Log.v("BT", logString);
        }
    }

    public static final void LogGPS(String logString) {
        if (DEBUG) {
            Log.v("GPS", logString);
        }
    }

}
