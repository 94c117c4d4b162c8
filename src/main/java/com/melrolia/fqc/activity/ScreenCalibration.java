/*
 * A view that shows five target crosses one at a time and records where each touch-down lands.
 * onTouchEvent saves the tap and advances mState, and onDraw uses mState to list the saved taps
 * and pick the next cross. After five taps it shows a finished message.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScreenCalibration extends TestItem {

	/**
	 * Counts recorded taps and indexes the next target, from 0 to 5.
	 */
	private int mState = 0;
	/**
	 * Row 0 holds a tap's x and row 1 its y. The column is the tap index.
	 */
	private int[][] savedPointAry = new int[5][5];
	
	/**
	 * Column i is target i, with x in row 0 and y in row 1. For example, the first target is at
	 * (120, 240).
	 */
	private int[][] mTestPointAry = {
			{120,10,220,10,220},
			{240,30,30,300,300}
			};
	
	private float mY = 0;
	private float mX = 0;

	private static String mInstruction = "press the cross to adjust";
	private static String mInstructionFinished = "Adjustment finished";
	
	public ScreenCalibration(Context context) {
		super(context);
	}

	public ScreenCalibration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenCalibration(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// After five taps, further touches change nothing but are still consumed by returning
			// true.
			if (mState < 5) {
				savedPointAry[0][mState] = (int) event.getX();
				savedPointAry[1][mState] = (int) event.getY();
				mState++;
				mX = event.getX();
				mY = event.getY();
				invalidate();
			}
		}

		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {

		Paint lPaint = new Paint();
		String sTest = new String();

		canvas.drawColor(Color.WHITE);
		lPaint.setColor(Color.BLUE);
		sTest = String.valueOf(this.getTop());
		canvas.drawText(sTest, 20, 20, lPaint);
		
		for(int i=0;i<5;i++){
			lPaint.setColor(Color.BLACK);
			sTest = String.valueOf(mTestPointAry[0][i])+","+String.valueOf(mTestPointAry[1][i]);
			// Rows are 10 px apart from y = 46. Target i is drawn at x 150 and tap i at x 200 on
			// the same row, so i = 2 falls at y = 66.
			canvas.drawText(sTest,150,(10*i)+46,lPaint);
		}
		
		for(int i=0;i<mState;i++){
			lPaint.setColor(Color.RED);
			sTest = String.valueOf(savedPointAry[0][i])+","+String.valueOf(savedPointAry[1][i]);
			canvas.drawText(sTest,200,(10*i)+46,lPaint);
		}

		if (mState < 5) {
			lPaint.setColor(Color.YELLOW);
			canvas.drawText(mInstruction, 100, 240, lPaint);
			// mState below 5 keeps this index within the five columns.
			int lX = mTestPointAry[0][mState];
			int lY = mTestPointAry[1][mState];

			lPaint.setColor(Color.GREEN);
			lPaint.setStrokeWidth(5);
			// Draws arms 10 px to each side of the target, making a 20 px cross.
			canvas.drawLine(lX - 10, lY, lX + 10, lY, lPaint);
			canvas.drawLine(lX, lY - 10, lX, lY + 10, lPaint);

		} else {
			int ret = 1;
			sTest = "ret = " + String.valueOf(ret);
			lPaint.setColor(Color.GRAY);
			canvas.drawText(mInstructionFinished, 100, 240, lPaint);
			canvas.drawText(sTest, 10, 30, lPaint);
		}
	}

	@Override
	public String getTestItemText() {

		// Returns null as the item text.
		return null;
	}

}
