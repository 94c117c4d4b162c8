package com.melrolia.fqc.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that stands for one part under test and tells what it is testing.
 */
public abstract class TestItem extends View {

	public TestItem(Context context) {
		super(context);
	}

	public TestItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TestItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract String getTestItemText();
}
