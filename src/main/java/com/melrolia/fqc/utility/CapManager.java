/*
 * Shared integer codes for open or closed status and SIM presence.
 */
package com.melrolia.fqc.utility;

public class CapManager {
	public static final int CAP_STATUS_CLOSE = 0;
	public static final int CAP_STATUS_OPEN = 1;

	public final static int NO_SIM = 0;
	public final static int SIM_1 = 1;
	/**
	 * SIM values are bit flags: SIM_2 is 2 and SIM_1_2 is 3, meaning both.
	 */
	public final static int SIM_2 = CapManager.SIM_1 << 1;
	public final static int SIM_1_2 = CapManager.SIM_1 | CapManager.SIM_2;

};
