/*
 * Checks eight keys of an upper touch board. It shows a full-screen grid of two columns and four
 * rows and fills a cell green once that cell's key code arrives. KeyboardView builds the shared
 * paints and a KeyList of KeyInfo entries for codes 200 to 207. dispatchKeyEvent marks a matching
 * entry as tested and invalidates the view, and onDraw repaints the grid with every tested entry
 * drawn over it. KeyList and the paints are activity fields shared by the view and the key
 * entries.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpperTouchBoardTest extends BaseActivity {
	private static final String TAG = "UpperTouchBoardTest";
	private Paint mBackgroundPaint;
	private Paint mScreenBackgroundPaint;
	private Paint mLinePaint;
	private Paint mPenPaint;
	private Paint mBackgroundPenPaint;
	private String strHardWareID = "0";
	
	/**
	 * Filled only by the KeyboardView constructor, which clears it first, so it holds exactly
	 * eight entries in code order 200 to 207.
	 */
	List<KeyInfo> KeyList = new ArrayList<KeyInfo>();
	
	private static final int COMPONENTS_MODE = 1;
	private static final int COST_TIME = 20000;
	
	private KeyboardView kv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flips the requested orientation: portrait becomes landscape, and anything else,
		// including unspecified, becomes portrait.
		int nOrientation = this.getRequestedOrientation();
		if (nOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        //隐藏标题栏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏显示      
		
		// The view is created and set only after the window feature and flags above, because
		// requestWindowFeature fails once content has been added.
		kv = new KeyboardView(this);
		setContentView(kv);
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e(TAG,"onKeyDown, keyCode = " + event.getKeyCode() + " ScanCode = " + event.getScanCode() + "Action = " + event.getAction());
		
		// Only key-down events are matched, so each press marks its key once and the key-up goes
		// to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Iterator<KeyInfo> it = KeyList.iterator();//叠代器 
			KeyInfo mydata;
			while (it.hasNext()){ 
				mydata = it.next();
				// The first entry with the event's key code is marked, the view is redrawn and the
				// event is consumed. Codes other than 200 to 207 match no entry and go to super.
				if (mydata.getKeyCode() == event.getKeyCode()){
					Log.e(TAG,"++++++++++++++++++++++mydata.getKeyCode() = " + mydata.getKeyCode());
					mydata.setTestStatus(true);
					kv.invalidate();
					return(true);
				}
			} 
			return(super.dispatchKeyEvent(event));
		}
		else
		{
			return(super.dispatchKeyEvent(event));
		}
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

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}
	private class  KeyboardView extends View{
        public  KeyboardView(Context context){
            super(context);
           
            mScreenBackgroundPaint = new Paint();
            mScreenBackgroundPaint.setAntiAlias(false);
            mScreenBackgroundPaint.setARGB(255, 255, 255, 255);
            
            mLinePaint = new Paint();
            mLinePaint.setAntiAlias(false);
            mLinePaint.setARGB(255, 255, 0, 0);
            
            mPenPaint = new Paint();
            mPenPaint.setTextSize(36);
            mPenPaint.setARGB(255, 255, 0, 0);
            mPenPaint.setTypeface(Typeface.DEFAULT_BOLD);
            
            mBackgroundPenPaint = new Paint();
            mBackgroundPenPaint.setTextSize(24);
            mBackgroundPenPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mBackgroundPenPaint.setARGB(255, 0, 0, 0);
            
            KeyList.clear();
			
            // Of codes 0 to 1000, only 200 to 207 create an entry. The switch maps 200-203 to the
            // right column and 204-207 to the left, top to bottom. The log lines run here, once
            // per key during construction, not on a press.
            for(int KeyCode = 0; KeyCode < 1001; KeyCode++ )
            {
            	KeyInfo TempKey = null;
                switch(KeyCode){
                	case 200:
                		// Arguments are x, y, width and height. This cell spans x 161 to 298 and y
                		// 4 to 104, one pixel inside the red lines at x 160 and 298 and at y 3 and
                		// 104.
                		TempKey = new KeyInfo(KeyCode,161,4,137,100);
                        Log.i(TAG, "Upper 1 Pressed");
                        break;
                    case 201:
                    	TempKey = new KeyInfo(KeyCode,161,105,137,100);
                        Log.i(TAG, "Upper 2 Pressed");
                        break;
                   case 202:
                	   TempKey = new KeyInfo(KeyCode,161,206,137,100);
                       Log.i(TAG, "Upper 3 Pressed");
                       break;
                   case 203:
                	   TempKey = new KeyInfo(KeyCode,161,307,137,100);
                       Log.i(TAG, "Upper 4 Pressed");
                       break;
                    case 204:
                    	TempKey = new KeyInfo(KeyCode,23,4,137,100);
                        Log.i(TAG, "Upper 5 Pressed");
                        break;
                    case 205:
                    	TempKey = new KeyInfo(KeyCode,23,105,137,100);
                        Log.i(TAG, "Upper 6 Pressed");
                        break;
                    case 206:
                    	TempKey = new KeyInfo(KeyCode,23,206,137,100);
                        Log.i(TAG, "Upper 7 Pressed");
                        break;
                    case 207:
                    	TempKey = new KeyInfo(KeyCode,23,307,137,100);
                        Log.i(TAG, "Upper 8 Pressed");
                        break;
                    default:
                    	TempKey = null;
                         break;
                	}
                 if(TempKey != null)
                	 KeyList.add(TempKey);
            	}
        }
       
        @Override
        protected void onDraw(Canvas canvas) {
        	super.onDraw(canvas);
        	// Coordinates are fixed pixels for a 320 by 480 area. A white background sits under a
        	// red frame from (22,3) to (298,407), which x 160 and y 104, 205 and 306 split into
        	// eight cells of about 137 by 100.
        	canvas.drawRect(0, 0, 320, 480, mScreenBackgroundPaint);
        	canvas.drawLine(22, 3, 22, 407, mLinePaint);
        	canvas.drawLine(22, 3, 298, 3, mLinePaint);
        	canvas.drawLine(298, 3, 298, 407, mLinePaint);
        	canvas.drawLine(22, 407, 298, 407, mLinePaint);
        	canvas.drawLine(160, 3, 160, 407, mLinePaint);
        	canvas.drawLine(22, 104, 298, 104, mLinePaint);
        	canvas.drawLine(22, 205, 298, 205, mLinePaint);
        	canvas.drawLine(22, 306, 298, 306, mLinePaint);
        	// Digits 1-4 label the right column and 5-8 the left, matching key codes 200-203 and
        	// 204-207.
        	canvas.drawText("1", 229, 55, mPenPaint);
        	canvas.drawText("2", 229, 156, mPenPaint);
        	canvas.drawText("3", 229, 257, mPenPaint);
        	canvas.drawText("4", 229, 358, mPenPaint);
        	canvas.drawText("5", 91, 55, mPenPaint);
        	canvas.drawText("6", 91, 156, mPenPaint);
        	canvas.drawText("7", 91, 257, mPenPaint);
        	canvas.drawText("8", 91, 358, mPenPaint);
        	// The two instruction strings sit below the grid, at y 440 and 460.
        	canvas.drawText(getResources().getString(R.string.drawtextone) , 22, 440, mBackgroundPenPaint);
        	canvas.drawText(getResources().getString(R.string.drawtexttwo) , 22, 460, mBackgroundPenPaint);
        	KeyInfo mydata;
        	Iterator<KeyInfo> it = KeyList.iterator();//叠代器 
			// Tested cells are drawn last, so the green fill covers that cell's digit.
			while (it.hasNext()){ 
				mydata = it.next();
				if(mydata.getTestStatus())
				{
					mydata.draw(canvas);
					Log.e(TAG,"draw");
				}
			}
        }
	}
    /**
     * KeyInfo only reuses ShapeDrawable's draw entry point. Its own draw paints a rectangle from
     * the stored fields and never calls the superclass drawing.
     */
    private class  KeyInfo extends ShapeDrawable{
 private int KeyCode;
 private int coordinatesX;
 private int coordinatesY;
 private int width;
 private int length;
 private boolean pressStatus;
 /**
  * isTest starts false and is set true by dispatchKeyEvent, and onDraw draws only entries for
  * which it is true.
  */
 private boolean isTest;
        public  KeyInfo(int key_code, int X, int Y, int W, int L){
            KeyCode = key_code;
            coordinatesX = X;
            coordinatesY = Y;
            width = W;
            length = L;
            isTest = false;
        }
       
        @Override
        public void draw(Canvas canvas) {
         // A new opaque green paint is built on each draw and stored in the activity's
         // mBackgroundPaint field.
         mBackgroundPaint = new Paint();
         mBackgroundPaint.setAntiAlias(false);
         mBackgroundPaint.setARGB(255, 0, 255, 0);
         // length serves as the height, so key 200 fills (161,4) to (298,104).
         canvas.drawRect(coordinatesX,coordinatesY,coordinatesX+width, coordinatesY+length,mBackgroundPaint);
        }
        public int getKeyCode(){
         return KeyCode;
        }
        public int getX(){
         return coordinatesX;
        }
        public int getY(){
         return coordinatesY;
        }
        public int getW(){
         return width;
        }
        public int getL(){
         return length;
        }
        public boolean getTestStatus(){
         return isTest;
        }
        public void setTestStatus(boolean state){
         isTest = state;
        }
    }
}
