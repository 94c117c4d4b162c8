/*
 * Stacks a title text above an MTView in a vertical layout and shows the finished dialog as passed
 * once the MTView calls back its result. BaseActivity reads mode 2 and COST_TIME through the two
 * getters, and setParamsByConfig can replace COST_TIME from the configuration.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.activity.view.MTView;
import com.melrolia.fqc.baseActivity.BaseActivity;

public class SmartBezel extends BaseActivity{

	private LinearLayout m_llLayout;
	private TextView m_tvText;
	/**
	 * Starts at 10000. It is changed only by setParamsByConfig.
	 */
	private int COST_TIME = 10 * 1000;
	private static final int COMPONENTS_MODE = 2;
	private MTView.ResultCallback resultCallback = new MTView.ResultCallback() {
		public void ResultCallback(boolean result) {
			showFinishedDialog(AUTO_TEST_PASS, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_llLayout = new LinearLayout(this);
		m_llLayout.setOrientation(LinearLayout.VERTICAL);
		
		m_tvText = new TextView(this);
		m_tvText.setText(R.string.SmartBezel_title);
		m_tvText.setTextAppearance(this, R.style.FQCText);
		
		MTView mtView = new MTView(this);
		mtView.SetResultCallback(resultCallback);
		mtView.setFocusable(true);
		mtView.setFocusableInTouchMode(true);
		Log.i("BaseActivity", "focusable = " + mtView.isFocusable() + " & " + mtView.isFocusableInTouchMode());

		m_llLayout.addView(m_tvText);
		m_llLayout.addView(mtView);
		setContentView(m_llLayout);
	}
	
	@Override
	public int getTestElapsedTime() {
		return COST_TIME;
	}

	@Override
	public int getTestMode() {
		return COMPONENTS_MODE;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		// A null value leaves COST_TIME as it is. "5000" sets it to 5000. An unparsable value such
		// as "abc" resets it to 10000.
		String expiration = mConfig.getConfigDataString("fqcsetting_SmartBezel_ElapsedTime");
		if (expiration != null) {
			try {
				COST_TIME = Integer.parseInt(expiration);
			} catch (Exception e) {
				COST_TIME = 10 * 1000;
			}
		}
		// Returns false whatever Activate is.
		return false;
	}
}
