/*
 * A layout mapping that declares no fields, so every key resolves to the base class's layout
 * names.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;

public class LayoutMappingForPhone extends LayoutMappingForBase {
	
	private static Context context = null;
	
	private static String ResourceSuffix = "";
	
	public LayoutMappingForPhone(Context mcontext) {
		super(mcontext);
	}
	
	
   
}
