/*
 * Shows an info text, then finishes itself with RESULT_OK about 100 ms after resuming, through the
 * posted run(); pressing back instead cancels that pending callback and finishes with
 * RESULT_FIRST_USER.
 */
package com.melrolia.fqc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.melrolia.fqc.R;

public class RunAllTest extends Activity implements Runnable
{
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		TextView tv = new TextView(this);
		tv.setTextAppearance(this, R.style.FQCText);
		tv.setText(R.string.runalltest_info);

		mHandler = new Handler();

		setContentView(tv);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		// The activity itself is the Runnable, so removeCallbacks(this) in onBackPressed can
		// cancel exactly this post.
		mHandler.postDelayed(this, 100);
		super.onResume();
	}

	@Override
	public void run()
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// run interrupted by the user
		setResult(RESULT_FIRST_USER);
		// Without this, the pending run() could still set RESULT_OK over RESULT_FIRST_USER.
		mHandler.removeCallbacks(this);
		super.onBackPressed();
	}
}
