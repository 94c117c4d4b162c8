package com.melrolia.fqc.activity.view;

import android.content.Context;

/**
 * The platform's pointer location view: draws every pointer on the screen.
 */
public class PointerLocationView extends com.android.internal.widget.PointerLocationView {

	public PointerLocationView(Context context) {
		super(context);
	}
}
