/*
 * Builds a non-cancelable result dialog with three buttons, using a layout chosen by screen
 * orientation. The bundle form shows the title and the seconds since the test began; on a press it
 * writes the result row and backup, dismisses itself and reports the chosen type to the listener.
 * The exit form reuses the pass and fail buttons as OK and Cancel and records nothing.
 * setDefaultButton and setDefaultButtonCountDown add a focused button that the dialog's own
 * Runnable presses when a one-second count-down ends.
 */
package com.melrolia.fqc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.TestMode;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.LayoutResourceHelper;

/**
 * The result dialog. The per-test form offers Fail, Pass unless "markBtnY" is -1 (no Pass by
 * hand; Pass still shows as the default button, a screen's own pass), and Retest when "markBtnR"
 * is -3. It records the choice and hands it to the listener; the exit form asks whether to
 * leave (-1) or stay (-2). A default button, when set, is pressed when its count-down runs out.
 */
public class FQCTestResultDialog extends Dialog implements View.OnClickListener, Runnable {

	public interface OnResultListener {
		void onSaveTestResult(int type);
	}

	/**
	 * The type reported for the Retest button, and the markBtnR bundle value that makes that
	 * button visible.
	 */
	public static final int RETEST = -3;
	private OnResultListener mListener;
	private Bundle mBundle;
	private Button mButtonPass;
	private Button mButtonFail;
	private Button mButtonRetest;
	private Button mDefaultButton;
	/**
	 * The default button's label without the count-down suffix, restored when another button
	 * becomes the default.
	 */
	private CharSequence mDefaultText;
	private int mCountDown = 0;
	private Handler mHandler = new Handler();
	/**
	 * Lets only one press count per showing, so a click racing the count-down cannot record twice.
	 */
	private boolean mDone = false;
	private boolean mNoPass = false;

	public FQCTestResultDialog(Context context, Bundle bundle, OnResultListener listener) {
		super(context, R.style.FihConfirmDialogTheme);
		mBundle = bundle;
		mListener = listener;
		init();
		TextView status = (TextView) findViewById(R.id.status_and_sequence);
		// Whole seconds since the bundle's "time", e.g. 12500 ms gives 12.
		long seconds = (System.currentTimeMillis() - bundle.getLong("time")) / 1000;
		status.setText(bundle.getString("Title") + "\n" + context.getString(R.string.fci_elapsed_time, seconds));
		// A markBtnY of AUTO_TEST_PASS hides Pass; a missing key reads as 0 and keeps Pass
		// visible.
		mNoPass = bundle.getInt("markBtnY") == TestMode.AUTO_TEST_PASS;
		mButtonPass.setVisibility(mNoPass ? View.GONE : View.VISIBLE);
		if (bundle.getInt("markBtnR") != RETEST) {
			mButtonRetest.setVisibility(View.GONE);
		}
	}

	/**
	 * In the exit form there is no bundle, so onClick stores nothing.
	 */
	public FQCTestResultDialog(Context context, boolean oqcMode, OnResultListener listener) {
		super(context, R.style.FihConfirmDialogTheme);
		mListener = listener;
		init();
		((TextView) findViewById(R.id.status_and_sequence)).setText(R.string.exit_title);
		mButtonPass.setText(R.string.alert_dialog_ok);
		mButtonFail.setText(R.string.alert_dialog_cancel);
		mButtonRetest.setVisibility(View.GONE);
	}

	private void init() {
		boolean land = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(LayoutResourceHelper.getResource(land ? "zzz_fih_confirm_dialog_hori" : "zzz_fih_confirm_dialog"));
		setCancelable(false);
		getWindow().setWindowAnimations(R.style.FihConfimrDialogAnim);
		mButtonPass = (Button) findViewById(R.id.button1);
		mButtonFail = (Button) findViewById(R.id.button2);
		mButtonRetest = (Button) findViewById(R.id.button3);
		mButtonPass.setOnClickListener(this);
		mButtonFail.setOnClickListener(this);
		mButtonRetest.setOnClickListener(this);
	}

	public void setDefaultButton(int type) {
		if (mDefaultButton != null) {
			mDefaultButton.setText(mDefaultText);
		}
		// Any type other than AUTO_TEST_PASS or RETEST makes Fail the default.
		mDefaultButton = type == TestMode.AUTO_TEST_PASS ? mButtonPass : type == RETEST ? mButtonRetest : mButtonFail;
		mDefaultText = mDefaultButton.getText();
		// Pass stays hidden when it is not allowed by hand, but shows when it is the default, so
		// the count-down can still press it.
		mButtonPass.setVisibility(mNoPass && mDefaultButton != mButtonPass ? View.GONE : View.VISIBLE);
		mDefaultButton.requestFocus();
	}

	public void setDefaultButtonCountDown(int seconds) {
		mCountDown = seconds;
		// Cancels any running count-down before starting again, so only one chain of ticks runs.
		mHandler.removeCallbacks(this);
		run();
	}

	/**
	 * Ticks once a second and presses the default button at 0.
	 */
	@Override
	public void run() {
		if (mDefaultButton == null) {
			return;
		}
		// At 0 the press goes through onClick. For example, 10 shows (10) down to (1) and clicks
		// about 10 s later.
		if (mCountDown <= 0) {
			mDefaultButton.performClick();
			return;
		}
		mDefaultButton.setText(mDefaultText + " (" + mCountDown + ")");
		mCountDown--;
		mHandler.postDelayed(this, 1000);
	}

	@Override
	protected void onStart() {
		// Re-arms clicks each time the dialog is shown.
		mDone = false;
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		if (mDone) {
			return;
		}
		mDone = true;
		// Stops the count-down so it cannot click again after the dialog is dismissed.
		mHandler.removeCallbacks(this);
		// Any view other than Pass or Retest counts as Fail.
		int type = v == mButtonPass ? TestMode.AUTO_TEST_PASS : v == mButtonRetest ? RETEST : TestMode.AUTO_TEST_FAIL;
		// Only the bundle form writes a result. pass is true only for the Pass button, so Retest
		// is stored as not passed.
		if (mBundle != null) {
			boolean pass = type == TestMode.AUTO_TEST_PASS;
			String name = mBundle.getString("backTitle");
			FQCConfig config = new DataBaseConfig(getContext());
			config.setTestResult(1, System.currentTimeMillis() - mBundle.getLong("time"), name,
					mBundle.getString("Title"), pass, false);
			config.setTestResultBackup(name, pass);
		}
		dismiss();
		mListener.onSaveTestResult(type);
	}
}
