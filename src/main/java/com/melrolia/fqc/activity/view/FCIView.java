/*
 * Fills the whole view green or red for the overall verdict and draws PASS or FAIL and the elapsed
 * seconds, centred, in black. setTestPass stores both values and triggers a redraw.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrolia.fqc.R;

/**
 * FCI's verdict: PASS in green or FAIL in red, with the run time.
 */
public class FCIView extends View {
	private boolean mAllPass = true;
	private int mSeconds = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FCIView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Centre alignment makes drawText's x the middle of the text, so getWidth() / 2 centres
		// it.
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTestPass(boolean allPass, int seconds) {
		mAllPass = allPass;
		mSeconds = seconds;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mAllPass ? Color.GREEN : Color.RED);
		mPaint.setColor(Color.BLACK);
		// Text sizes follow the view's height: a third for the verdict at mid-height, an eighth
		// for the time three quarters down. For example, a 300 px view gives 100 px and 37.5 px.
		mPaint.setTextSize(getHeight() / 3f);
		canvas.drawText(getContext().getString(mAllPass ? R.string.fci_pass : R.string.fci_fail),
				getWidth() / 2f, getHeight() / 2f, mPaint);
		mPaint.setTextSize(getHeight() / 8f);
		canvas.drawText(getContext().getString(R.string.fci_elapsed_time, mSeconds), getWidth() / 2f,
				getHeight() * 3 / 4f, mPaint);
	}
}
