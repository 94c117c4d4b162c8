/*
 * A layout mapping for the watch180288 screen that redeclares a subset of the base fields with
 * "_watch180288" layout names. Through getResource's inherited-field lookup, keys declared here
 * win, and all others resolve to the base defaults.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;

public class LayoutMappingForWatch180288 extends LayoutMappingForBase {

	private static Context context = null;

	public static final String compass = "compass_watch180288";
	/**
	 * This name differs in case from the base "usb", so only key "USB" reaches it; key "usb" still
	 * returns the base layout.
	 */
	public static final String USB = "usb_watch180288";
	public static final String gsensorcalibration_tinq = "gsensorcalibration_tinq_watch180288";
	public static final String ecompass_tinq = "ecompass_tinq_watch180288";
	public static final String wifi = "wifi_watch180288";
	public static final String testresult = "testresult_watch180288";
	public static final String rtc = "rtc_watch180288";
	public static final String keyboard = "keyboard_watch180288";
	public static final String vibrator = "vibrator_watch180288";
	public static final String touchpanel_st = "touchpanel_st_watch180288";
	public static final String snsr_gyro = "snsr_gyro_watch180288";
	public static final String mic1pc = "mic1pc_watch180288";
	public static final String sensor = "sensor_watch180288";
	public static final String gps_test = "gps_test_watch180288";
	public static final String bluetooth = "bluetooth_watch180288";
	public static final String simcrad = "simcrad_watch180288";
	public static final String brightness = "brightness_watch180288";
	public static final String zzz_fih_confirm_dialog = "zzz_fih_confirm_dialog_watch180288";
	/**
	 * Both confirm-dialog keys name the same watch layout, so the horizontal variant gets the same
	 * layout as the plain one on this screen.
	 */
	public static final String zzz_fih_confirm_dialog_hori = "zzz_fih_confirm_dialog_watch180288";
	public static final String alsensor = "alsensor_watch180288";

	private static String ResourceSuffix = "_watch180288";

	/**
	 * Like every mapping constructor, this overwrites the shared base context used by getResource.
	 */
	public LayoutMappingForWatch180288(Context mcontext) {
		super(mcontext);
	}
	
	
   
}
