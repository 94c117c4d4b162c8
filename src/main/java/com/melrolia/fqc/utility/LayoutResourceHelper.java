/*
 * Picks a layout mapping object for the device test mode and answers resource ids through it. All
 * state is static. The constructor stores the Context that both
 * setCurrentLayoutMappingClassByTestMode overloads pass to the mappings, so an instance should be
 * built first. getResource delegates to whichever mapping was chosen last.
 */
package com.melrolia.fqc.utility;

import android.content.Context;

import com.melrolia.fqc.activity.view.LayoutMappingForBase;
import com.melrolia.fqc.activity.view.LayoutMappingForInch6;
import com.melrolia.fqc.activity.view.LayoutMappingForPhone;
import com.melrolia.fqc.activity.view.LayoutMappingForWatch180288;

public class LayoutResourceHelper {

	private static final String TAG = "LayoutResourceHelper";
	
	/**
	 * Shared by all instances, so each new LayoutResourceHelper replaces the Context used for
	 * later mappings.
	 */
	private static Context context;
	
	public LayoutResourceHelper(Context mcontext) {
		context = mcontext;
	}
	
	public final static int TEST_MODE_PHONE = 1;
	public final static int TEST_MODE_WATCH_180_288 = 2;
	public final static int TEST_MODE_OTHER = 3;
	
	/**
	 * Only stored and read here; changing it does not rebuild CurrentLayoutMappingClass.
	 */
	public static int CurrentTestMode = TEST_MODE_PHONE;
	public static LayoutMappingForBase CurrentLayoutMappingClass;
	/**
	 * 1 selects the phone mapping and 2 the 180x288 watch mapping; 3 and every other value select
	 * the base mapping. There is no int for the 6-inch mapping.
	 */
	public static void setCurrentLayoutMappingClassByTestMode(int TestMode)
	{
		switch(TestMode){
		
		case TEST_MODE_PHONE:
			CurrentLayoutMappingClass = new LayoutMappingForPhone(context);
			break;
			
		case TEST_MODE_WATCH_180_288:
			CurrentLayoutMappingClass = new LayoutMappingForWatch180288(context);
			break;
		case TEST_MODE_OTHER:
			CurrentLayoutMappingClass = new LayoutMappingForBase(context);
			break;			
		default:
			CurrentLayoutMappingClass = new LayoutMappingForBase(context);
			break;
		}
	}
	/**
	 * Matching ignores case. A string other than the phone mode first gets a base mapping, and the
	 * later checks may then replace it. For example, "test_mode_inch_6" gets a base mapping at the
	 * else branch, then the 6-inch mapping. An unknown string keeps the base mapping.
	 */
	public static void setCurrentLayoutMappingClassByTestMode(String TestMode){
		if(TestMode==null){
			CurrentLayoutMappingClass = new LayoutMappingForBase(context);
			LogHelper.i(TAG, "setCurrentLayoutMappingClassByTestMode"+" LayoutMappingForBase (TEST_MODE is null)");	
			return;
		}
	    if(TestMode.equalsIgnoreCase("TEST_MODE_PHONE")){
	    	CurrentLayoutMappingClass = new LayoutMappingForPhone(context);
	    	LogHelper.i(TAG, "setCurrentLayoutMappingClassByTestMode"+" LayoutMappingForPhone");
	       }else{
	    		CurrentLayoutMappingClass = new LayoutMappingForBase(context);
	    		LogHelper.i(TAG, "setCurrentLayoutMappingClassByTestMode"+" LayoutMappingForBase");
	    	}
		if(TestMode.equalsIgnoreCase("TEST_MODE_WATCH_180_288")){
			CurrentLayoutMappingClass = new LayoutMappingForWatch180288(context);
			LogHelper.i(TAG, "setCurrentLayoutMappingClassByTestMode"+" LayoutMappingForWatch180288");
		}
		if(TestMode.equalsIgnoreCase("TEST_MODE_INCH_6")){
			CurrentLayoutMappingClass = new LayoutMappingForInch6(context);
			LogHelper.i(TAG, "setCurrentLayoutMappingClassByTestMode"+" LayoutMappingForInch6");
		}
		if(TestMode.equalsIgnoreCase("TEST_MODE_OTHER")){
			CurrentLayoutMappingClass = new LayoutMappingForBase(context);
			LogHelper.i(TAG, "setCurrentLayoutMappingClassByTestMode"+" LayoutMappingForBase (TEST_MODE_OTHER)");	
		}
	}
	public static int getResource(String ResourceString)
	{
		return getLayoutResourceByCurrentLayoutMapping(ResourceString);
	}

	public static int getLayoutResourceByCurrentLayoutMapping(String ResourceString)
	{
		// Throws NullPointerException if no mapping has been set yet. The id is logged with the
		// name requested.
		int ReturningResourceId = CurrentLayoutMappingClass.getResource(ResourceString, "");
		LogHelper.i(TAG, "getLayoutResourceByCurrentLayoutMapping"+" ResourceString="+ResourceString+
																   " ReturningResourceId="+ReturningResourceId);
		return ReturningResourceId;
	}
	
	///> Standard Getter/Setter
	public static int getCurrentTestMode() {
		return CurrentTestMode;
	}
	public static void setCurrentTestMode( int currentTestMode) {
		CurrentTestMode = currentTestMode;
	}
	public static LayoutMappingForBase getCurrentLayoutMappingClass() {
		return CurrentLayoutMappingClass;
	}
	public static void setCurrentLayoutMappingClass(
			LayoutMappingForBase currentLayoutMappingClass) {
		CurrentLayoutMappingClass = currentLayoutMappingClass;
	}
}
