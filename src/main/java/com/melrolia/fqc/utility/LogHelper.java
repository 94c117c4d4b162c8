/*
 * Thin wrappers over android.util.Log that drop messages whose priority is below displayLevel. Log
 * priorities rise from VERBOSE to ERROR, so for example displayLevel = Log.WARN keeps w and e and
 * silences v, d, i and o.
 */
package com.melrolia.fqc.utility;

import android.util.Log;

public class LogHelper {
	// Minimum android.util.Log priority that is written; lower priorities are dropped.
	public static int displayLevel = Log.VERBOSE;
	
	public static void d(String tag, String msg) {
		if(displayLevel <= Log.DEBUG)
		      Log.d(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		if(displayLevel <= Log.INFO)
		       Log.i(tag, msg);
	}
	public static void e(String tag, String msg) {
		if(displayLevel <= Log.ERROR)
		       Log.e(tag, msg);
	}
	public static void v(String tag, String msg) {
		if(displayLevel <= Log.VERBOSE)
		       Log.v(tag, msg);
	}
	public static void w(String tag, String msg) {
		if(displayLevel <= Log.WARN)
		       Log.w(tag, msg);
	}
	/**
	 * Logs at INFO priority with the category prefixed; for example, category "CAM" and message
	 * "ok" log "CAM: ok".
	 */
	public static void o(String Tag, String Category, String msg) {
		if(displayLevel <= Log.INFO)
		       Log.i(Tag, Category + ": " + msg);
	}
	
	public static final boolean isCompilerLog = false;

}
