/*
 * Activity that fills its screen with a PointerLocationView and reports a fixed time of 20000 and
 * mode 1 to its base class.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;

import com.melrolia.fqc.activity.view.PointerLocationView;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class ShowMultitouch extends BaseActivity {

	private static final int COST_TIME = 20000;
	private static final int COMPONENTS_MODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set directly as a view, not a layout resource, so it fills the content area.
		setContentView(new PointerLocationView(this));
	}
	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		// Ignores Activate and always returns false.
		return false;
	}

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}

	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}
}
