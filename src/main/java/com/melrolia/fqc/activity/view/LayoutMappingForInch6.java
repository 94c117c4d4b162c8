/*
 * A layout mapping that redeclares only fqctestitemlist with an inch6 layout; every other key
 * resolves to the base names.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;

public class LayoutMappingForInch6 extends LayoutMappingForBase {
	
	private static Context context = null;
	public static final String fqctestitemlist = "fqctestitemlist_inch6";

	private static String ResourceSuffix = "_inch6";
	
	public LayoutMappingForInch6(Context mcontext) {
		super(mcontext);
	}
	
	
   
}
