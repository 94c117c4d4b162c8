/*
 * Toggles the persist.sys.PreventRecentBtn system property: disableRecent writes "on" and
 * enableRecent writes "off". The persist. prefix keeps the value across reboots.
 */
package com.melrolia.fqc.utility;

import android.os.SystemProperties;

public class MarkRecentkey {
		private static final String Recent_KEY = "persist.sys.PreventRecentBtn";
		private static final String Recent_KEY_ON = "on";
		private static final String Recent_KEY_OFF = "off";
	  
		public static void disableRecent() {
			SystemProperties.set(Recent_KEY, Recent_KEY_ON);
		}
	
		public static void enableRecent() {
			SystemProperties.set(Recent_KEY, Recent_KEY_OFF);
		}
}
