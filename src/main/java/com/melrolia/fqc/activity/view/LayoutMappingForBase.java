/*
 * Maps test-item keys to layout resource names: each public static String field's name is the key
 * and its value is the layout name. Subclasses redeclare chosen fields with device-specific names.
 * getResource looks up the key as a public field of the runtime class, reads its value and turns
 * it into a layout id with Resources.getIdentifier. The Context used for that lookup is one static
 * field shared by every instance; each constructor overwrites it, and setContext fills it only if
 * it is still null.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;

import com.melrolia.fqc.utility.LogHelper;

import java.lang.reflect.Field;

public class LayoutMappingForBase {
	

	/**
	 * Shared by all mapping classes; getResource needs it set, through a constructor or
	 * setContext, before any lookup.
	 */
	private static Context context = null;
	private static final String TAG = "LayoutMappingForBase";

	/**
	 * Each value in this class equals its field name, so these are the default layout names.
	 */
	public static final String gyrosen = "gyrosen";
	public static final String gsen_calibration = "gsen_calibration";
	public static final String magsen_calibration = "magsen_calibration";
	public static final String screen_calibration = "screen_calibration";
	public static final String keyboard = "keyboard";
	public static final String touch_panel = "touch_panel";
	public static final String als = "als";
	public static final String ps = "ps";
	public static final String camera = "camera";
	public static final String speaker = "speaker";
	public static final String fingerprint = "fingerprint";
	public static final String simcrad = "simcrad";
	public static final String bluetooth = "bluetooth";
	public static final String gsensorcalibration = "gsensorcalibration";
	public static final String pressure = "pressure";
	public static final String sensor = "sensor";
	public static final String alsensor = "alsensor";
	public static final String psensor = "psensor";
	public static final String capsensor = "capsensor";
	public static final String dtv_showsnrberinfo = "dtv_showsnrberinfo";
	public static final String headset = "headset";
	public static final String gsensorcalibration_tinq = "gsensorcalibration_tinq";
	public static final String compass = "compass";
	public static final String ecompass_tinq = "ecompass_tinq";
	public static final String ecompassca = "ecompassca";
	public static final String dtv_test = "dtv_test";
	public static final String cir_test= "cir_test";
	public static final String testresult_item= "testresult_item";
	public static final String testresult= "testresult";
	public static final String rtc = "rtc";
	public static final String main = "main";
	public static final String headsettest = "headsettest";
	public static final String vibrator = "vibrator";
	public static final String brightness = "brightness";
	public static final String hdmi = "hdmi";
	public static final String device_admin= "device_admin";
	public static final String dcjack= "dcjack";
	public static final String ring_switch= "ring_switch";
	public static final String wirelesscharg= "wirelesscharg";
	public static final String fcimain= "fcimain";
	public static final String pass_fail_buttons= "pass_fail_buttons";
	public static final String zzz_fih_confirm_dialog= "zzz_fih_confirm_dialog";
	public static final String zzz_fih_confirm_dialog_hori= "zzz_fih_confirm_dialog_hori";
	public static final String calstatus= "calstatus";
	public static final String fcitablerow= "fcitablerow";
	public static final String wifi= "wifi";
	public static final String cameratest= "cameratest";
	public static final String cameratest_control= "cameratest_control";
	public static final String mic1pc= "mic1pc";
	public static final String touchpanel_st= "touchpanel_st";
	public static final String smart_vibrator= "smart_vibrator";
	public static final String smart_flash_light= "smart_flash_light";
	public static final String fqctestitemlist= "fqctestitemlist";
	public static final String wimaxinfo= "wimaxinfo";
	public static final String wimax_test= "wimax_test";
	public static final String usb= "usb";
	public static final String usbtest= "usbtest";
	public static final String nfc= "nfc";
	public static final String gps_test = "gps_test";
	public static final String snsr_gyro = "snsr_gyro";
	public static final String snsr_gyro_rhb = "snsr_gyro_rhb";
	private static String ResourceSuffix = "";
	
	public LayoutMappingForBase(Context mcontext) {
		context = mcontext;
	}
	
	/**
	 * Unlike the constructor, this never replaces a context that is already set.
	 */
	public static void setContext(Context mcontext){
		if(context==null){
			context = mcontext;
		}
	}
	
	
	// Looks up the layout name stored in the field named KeyInThisMap of the runtime class
	public int getResource(String KeyInThisMap, String ResourceSuffix){
		// Stays empty if the field lookup fails; getIdentifier returns 0 when no layout has the
		// name.
		String ValueInThisMap = "";

		try {
			// getField searches public fields of the runtime class and then its superclasses, and
			// a subclass field hides the base one of the same name: on
			// LayoutMappingForWatch180288, key "wifi" gives "wifi_watch180288", while key "nfc"
			// falls through to the base "nfc".
			Class<? extends LayoutMappingForBase> c = this.getClass();
			// Field names match case-sensitively, so the key must spell the field exactly.
			Field f = c.getField(KeyInThisMap);
			try {
				// The fields are static, so no instance is passed.
				ValueInThisMap = (String) f.get(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
			
		} catch (NoSuchFieldException e) {
			// Lookup failures are only printed, so an unknown key yields id 0 instead of an
			// exception.
			e.printStackTrace();
		}
		
		// Resolves the name as a layout in this app's package, giving an R.layout id, or 0 if none
		// matches.
		int ReturningResourceId = context.getResources().getIdentifier(
				ValueInThisMap, "layout", context.getPackageName());
		LogHelper.i(TAG, "getResource DONE Mode="+this.getClass().toString()+" KeyInThisMap="+KeyInThisMap+" ValueInThisMap="+ValueInThisMap+" ReturningResourceId" +ReturningResourceId);
		return ReturningResourceId;
	}
}
