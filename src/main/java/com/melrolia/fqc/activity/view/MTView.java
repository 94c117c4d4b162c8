/*
 * Runs a bezel touch test: two vertical columns on screen, each split into RECT_COUNT segments,
 * must all be touched through the bezel. Bezel input arrives through onGenericMotionEvent and
 * onBzlEvent, which keep a copy of the latest event in mBzlEvent and invalidate the view. onDraw
 * then calls drawBezel, which reads that copy, marks the touched segments in arrBezelTest, draws
 * markers and recounts the marks. The count is drawn in the centre, and once all segments are
 * marked the registered ResultCallback receives true. Marking happens only while drawing, so only
 * the event that is current when a frame is drawn counts.
 */
package com.melrolia.fqc.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MTView extends View {

    private static final String TAG = "MTView";

    /**
     * Caps the pointers handled per event and sizes touchPaints and colors, so pointer ids used as
     * indexes into them must stay below it.
     */
    private static final int MAX_TOUCHPOINTS = 10;

    private static final String START_TEXT = "Touch Anywhere To Test";
    /**
     * Multiplier for circle radii and text sizes; bezel markers get a radius of 5 * scale = 20 px.
     */
    private float scale = 4;

    private MotionEvent mTouchEvent;
    /**
     * This view's own copy of the latest bezel event, which it recycles itself; it is replaced on
     * each event and cleared once an ACTION_UP copy is drawn.
     */
    private MotionEvent mBzlEvent;
    private Paint mPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint[] touchPaints = new Paint[MAX_TOUCHPOINTS];
    private int[] colors = new int[MAX_TOUCHPOINTS];

    private String mBezelInfo = "SmartBezel - DoubleClick";

    /**
     * Fraction of the height left blank above and below the columns, so they span 20% to 80% of
     * the height.
     */
    private static final double TB_RATIO = 0.2;
    /**
     * The columns sit at 25% and 75% of the width.
     */
    private static final double LR_RATIO = 0.25;
    /**
     * Segments per column; the test needs RECT_COUNT * 2 = 100 marked segments.
     */
    private static final int RECT_COUNT = 50;

    private int width;
    private int height;
    /**
     * Marks indexed [column][segment], with column 0 on the left and 1 on the right; a mark
     * becomes true once touched and nothing in this view clears it.
     */
    private boolean [][] arrBezelTest;
    /**
     * Turns on segment marking, the progress counter and the result callback.
     */
    private boolean m_bSeriousTest = true;
    /**
     * Number of marked segments, recounted in drawBezel and drawn by onDraw.
     */
    private int m_nCurrCount = 0;

    private ResultCallback resultCB;
    /**
     * Receives true once every segment has been marked; the shown code never passes false.
     */
    public interface ResultCallback {
        void ResultCallback(boolean bResult);
    }

    /**
     * Without a callback, segments are still marked but m_nCurrCount is never recounted, so the
     * counter on screen stays at 0.
     */
    public void SetResultCallback(ResultCallback cb) {
        resultCB = cb;
    }

    private Context mContext;

    public MTView(Context context) {
        super(context);
        init();
        mContext = context;
    }

    /**
     * Fills one paint per pointer id with its colour and creates both columns with every segment
     * unmarked.
     */
    private void init() {
        textPaint.setColor(Color.WHITE);
        colors[0] = Color.BLUE;
        colors[1] = Color.RED;
        colors[2] = Color.CYAN;
        colors[3] = Color.YELLOW;
        colors[4] = Color.MAGENTA;
        colors[5] = Color.GREEN;
        colors[6] = Color.DKGRAY;
        colors[7] = Color.WHITE;
        colors[8] = Color.LTGRAY;
        colors[9] = Color.GRAY;
        for (int i = 0; i < MAX_TOUCHPOINTS; i++) {
            touchPaints[i] = new Paint();
            touchPaints[i].setColor(colors[i]);
        }
        arrBezelTest = new boolean[2][RECT_COUNT];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < RECT_COUNT; j++) {
                arrBezelTest[i][j] = false;
            }
        }
    }

    /**
     * drawBezel runs before the counter text because it updates m_nCurrCount, so the number drawn
     * in the same frame already includes this frame's touches.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Clear screen
        canvas.drawColor(Color.BLACK);
        drawBezel(canvas);
        if (m_bSeriousTest) {
            mPaint.setTextSize(50);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setColor(Color.CYAN);
            canvas.drawText(Integer.toString(m_nCurrCount) + "/" + Integer.toString(RECT_COUNT * 2),
                    getWidth() / 2, getHeight() / 2, mPaint);
        }

    }

    private void drawBezel(Canvas canvas) {

        // Define boundaries that need to be swiped
        mPaint.setColor(Color.GREEN);

        int nWidth = getWidth();
        int nHeight = getHeight();
        // Guide lines sit at 25% and 75% of the width and run from 20% to 80% of the height; for
        // example, 1080x2000 gives x 270 and 810, running from y 400 to 1600.
        canvas.drawLine( (float)(nWidth * LR_RATIO), (float)(nHeight * TB_RATIO),
                (float)(nWidth * LR_RATIO), (float)(nHeight * (1 - TB_RATIO)), mPaint);
        canvas.drawLine( (float)(nWidth * (1 - LR_RATIO)), (float)(nHeight * TB_RATIO),
                (float)(nWidth * (1 - LR_RATIO)), (float)(nHeight * (1 - TB_RATIO)), mPaint);
        // Segments are 5% of the width wide and 60% of the height divided by 50 tall, truncated;
        // at a height of 1000 that is 12 px, and each rect is inset 1 px at top and bottom so
        // neighbours stay apart.
        int nRectW = (int) (nWidth * 0.05);
        int nRectH = (int) (nHeight * (1.0 - 2 * TB_RATIO) / RECT_COUNT);
        // The canvas was cleared, so every segment marked so far is redrawn in gray on every
        // frame.
        if (m_bSeriousTest) {
            mPaint.setColor(Color.GRAY);
            for (int i  =0; i < 2; i ++) {
                for (int j = 0; j < RECT_COUNT; j ++) {
                    if (arrBezelTest[i][j]) {
                        if (i == 0) {
                            canvas.drawRect(
                                    (float) (nWidth * LR_RATIO),
                                    (float) (nHeight * TB_RATIO + nRectH * j + 1),
                                    (float) nRectW + (float) (nWidth * LR_RATIO),
                                    (float) (nHeight * TB_RATIO + (j + 1) * nRectH - 1),
                                    mPaint
                            );
                        } else {
                            canvas.drawRect(
                                    (float)(nWidth * (1 - LR_RATIO)),
                                    (float)(nHeight * TB_RATIO + nRectH * j + 1),
                                    (float) nRectW + (float)(nWidth * (1 - LR_RATIO)),
                                    (float)(nHeight * TB_RATIO + (j + 1) * nRectH - 1),
                                    mPaint
                            );
                        }
                    }
                }
            }
        }

        // For any fingers currently touching the bezel, draw a "we are touching" circle
        if (mBzlEvent != null) {

            int pointerCount = mBzlEvent.getPointerCount();
            if (pointerCount > MAX_TOUCHPOINTS) {
                pointerCount = MAX_TOUCHPOINTS;
            }

            // When the last finger lifts, the copy is released and no marker is drawn for it;
            // later frames show only the marked segments.
            if (mBzlEvent.getAction() == MotionEvent.ACTION_UP) {
                mBzlEvent.recycle();
                mBzlEvent = null;
            }
            else {

                // On ACTION_POINTER_UP the lifted pointer is still in the event at getActionIndex,
                // so it is skipped.
                int pointerIndexToIgnore = -1;
                if (mBzlEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    pointerIndexToIgnore = mBzlEvent.getActionIndex();
                }

                for (int i = 0; i < pointerCount; i++) {

                    // Don't process pointer that has been lifted if using POINTER_UP
                    if (i == pointerIndexToIgnore) {
                        continue;
                    }

                    // id indexes colors, so it must be below MAX_TOUCHPOINTS.
                    int id = mBzlEvent.getPointerId(i);
                    // Bezel X is used as the column: it indexes arrBezelTest, so it must be 0 or
                    // 1, and drawing treats 0 as left and any other value as right.
                    int x = (int) mBzlEvent.getX(i);
                    // Bezel Y runs from 0 to 900 and is scaled onto the column's 60% of the
                    // height; for example, Y 450 at a height of 1000 gives 450 * 600 / 900 = 300,
                    // which the TB_RATIO offset later moves to 500.
                    int y = (int) (mBzlEvent.getY(i) * nHeight * (1.0 - 2 * TB_RATIO) / 900);

                    // mark the touched segment
                    if (m_bSeriousTest) {
                        // The bezel's 0..900 range maps onto the 50 segments, as y maps it onto
                        // the column. Indexes of 50 or more are not marked.
                        int index = (int) (mBzlEvent.getY(i) * RECT_COUNT / 900);
                        if (index < RECT_COUNT) {
                            arrBezelTest[x][index] = true;
                        }
                        // The touched segment is drawn in mPaint's current colour: gray for the
                        // first pointer, and the previous pointer's colour for later ones; Y 450
                        // gives index 25, which at a height of 1000 spans y 501 to 511.
                        if (x == 0) {
                            canvas.drawRect(
                                    (float) (nWidth * LR_RATIO),
                                    (float) (nHeight * TB_RATIO + nRectH * index + 1),
                                    (float) nRectW + (float) (nWidth * LR_RATIO),
                                    (float) (nHeight * TB_RATIO + (index + 1) * nRectH - 1),
                                    mPaint
                            );
                        } else {
                            canvas.drawRect(
                                    (float)(nWidth * (1 - LR_RATIO)),
                                    (float)(nHeight * TB_RATIO + nRectH * index + 1),
                                    (float) nRectW + (float)(nWidth * (1 - LR_RATIO)),
                                    (float)(nHeight * TB_RATIO + (index + 1) * nRectH - 1),
                                    mPaint
                            );
                        }
                    }
                    mPaint.setColor(colors[id]);
                    // This sets alpha 200 and keeps it until the next setColor, which resets it,
                    // as the GREEN at the start of the next frame does.
                    mPaint.setAlpha(Math.min(200, 255));
                    // map x.
                    if (x == 0) {
                        x = (int) (nWidth * LR_RATIO);
                    } else {
                        x = (int) (nWidth * (1 - LR_RATIO));
                    }
                    y = y + (int) (TB_RATIO * nHeight);
                    canvas.drawCircle(x, y, 5 * scale, mPaint);
                    // Both columns are recounted after each pointer; once all 100 segments are
                    // marked the callback fires with true, and it fires again for each later
                    // pointer drawn while all stay marked.
                    if (m_bSeriousTest && resultCB != null) {
                        int nCount = 0;
                        for (int j = 0; j < RECT_COUNT; j++) {
                            if (arrBezelTest[0][j]) nCount ++;
                            if (arrBezelTest[1][j]) nCount ++;
                        }
                        m_nCurrCount = nCount;
                        if (m_nCurrCount >= RECT_COUNT * 2) {
                            resultCB.ResultCallback(true);
                        }
                    }
                }
            }
        }
    }

    private void drawTouch(Canvas canvas) {
        if (mTouchEvent != null) {
            int pointerCount = mTouchEvent.getPointerCount();
            if (pointerCount > MAX_TOUCHPOINTS) {
                pointerCount = MAX_TOUCHPOINTS;
            }
            if (canvas != null) {
                if (mTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    mTouchEvent.recycle();
                    mTouchEvent = null;
                } else {
                    // Handle the event
                    for (int i = 0; i < pointerCount; i++) {
                        // Draw the crosshairs
                        int id = mTouchEvent.getPointerId(i);
                        int x = (int) mTouchEvent.getX(i);
                        int y = (int) mTouchEvent.getY(i);
                        drawCrosshairsAndText(x, y, touchPaints[id], i, id, canvas);
                    }
                    for (int i = 0; i < pointerCount; i++) {
                        // Draw the touch color
                        int id = mTouchEvent.getPointerId(i);
                        int x = (int) mTouchEvent.getX(i);
                        int y = (int) mTouchEvent.getY(i);
                        drawCircle(x, y, touchPaints[id], canvas);
                    }
                }
            }
        }
    }

    /**
     * Bezel event
     */
    public boolean onBzlEvent(MotionEvent event) {
        Log.i(TAG, "onBzlEvent " + event);

        // The framework may reuse the incoming event after dispatch, so a copy is kept; the
        // previous copy is recycled first so it returns to the pool.
        if (mBzlEvent != null) {
            mBzlEvent.recycle();
        }
        // Only the latest event is kept, so when several arrive between two frames the earlier
        // ones are overwritten and their segments are never marked.
        mBzlEvent = MotionEvent.obtain(event);

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            int index = event.getActionIndex();
            Log.i(TAG, "onBzlEvent DOWN " + index + " Y=" + event.getY(index));
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            int index = event.getActionIndex();
            Log.i(TAG, "onBzlEvent UP " + index + " Y=" + event.getY(index));
        }

        // This schedules onDraw, where the copy is actually processed.
        invalidate();

        return true;
    }

    /**
     * The bezel's events reach the focused view as generic motion events.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Every generic motion event is handled as a bezel event and reported as consumed.
        return onBzlEvent(event);
    }

    /**
     * Touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches get only the default View handling and never mark segments.
        return super.onTouchEvent(event);
    }

    private void drawCrosshairsAndText(int x, int y, Paint paint, int ptr, int id, Canvas canvas) {
        textPaint.setTextSize(14 * scale);
        int line = (int) ((15 + 20 * ptr) * scale);
        canvas.drawText("x" + ptr + "=" + x, 10 * scale, line, textPaint);
        canvas.drawText("y" + ptr + "=" + y, 70 * scale, line, textPaint);
        canvas.drawText("id" + ptr + "=" + id, width - 55 * scale, line, textPaint);
    }

    private void drawCircle(int x, int y, Paint paint, Canvas canvas) {
        canvas.drawCircle(x, y, 30 * scale, paint);
    }

    private void drawBezelCircle(int x, int y, Paint paint, Canvas canvas) {
        canvas.drawCircle(x, y, 30 * scale, paint);
    }
}
