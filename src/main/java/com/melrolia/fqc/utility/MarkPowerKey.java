/*
 * Toggles the persist.sys.PreventPowerkey system property: disablePowerKey writes "on" and
 * enablePowerKey writes "off". The persist. prefix keeps the value across reboots.
 */
package com.melrolia.fqc.utility;

import android.os.SystemProperties;

public class MarkPowerKey {
	private static final String POWER_KEY = "persist.sys.PreventPowerkey";
	private static final String POWER_KEY_ON = "on";
	private static final String POWER_KEY_OFF = "off";
  
	public static void disablePowerKey() {
		SystemProperties.set(POWER_KEY, POWER_KEY_ON);
	}

	public static void enablePowerKey() {
		SystemProperties.set(POWER_KEY, POWER_KEY_OFF);
	}
}
