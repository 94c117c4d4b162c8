/*
 * Runs a keyboard check: a full-screen view draws a background image and, over it, a bitmap for
 * each listed key once that key has been pressed. KeyboardView's constructor loads the shared
 * bitmaps and fills KeyList with one KeyInfo per tested key code, each at a fixed pixel position.
 * dispatchKeyEvent marks entries as tested and calls invalidate, and onDraw then paints only the
 * marked entries. The spacebar is tested twice through a remap to KEYCODE_UNKNOWN, the search key
 * is matched by scan code, and a second back press ends the test through showFinishedDialog. The
 * bitmaps live in activity fields so that onDestroy can recycle them.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class QwertyKeyBoardTest extends BaseActivity {

	/**
	 * Returned by getTestMode.
	 */
	private static final int COMPONENTS_MODE = 1;
	/**
	 * Returned unchanged by getTestElapsedTime; nothing in this class counts time against it.
	 */
	private static final int COST_TIME = 50000;

	/**
	 * Decoded by KeyboardView's constructor and recycled in onDestroy; the constructor may replace
	 * this one with a copy scaled to the screen size.
	 */
	private Bitmap mBackgroundImage;
	private Bitmap mImageButton;
	private Bitmap mImageButton0;
	private Bitmap mImageButton1;
	private Bitmap mImageKey;
	private Bitmap mImageSpacebar;

	private boolean mIsPressedBack = false;
	/**
	 * True until the first space press; after that, space presses are remapped so they mark the
	 * second spacebar entry instead of the first.
	 */
	private boolean firstTest = true;
	private KeyboardView kv;
	/**
	 * Filled once by KeyboardView's constructor in ascending key-code order, then read by
	 * dispatchKeyEvent and onDraw.
	 */
	List<KeyInfo> KeyList = new ArrayList<KeyInfo>();
	/**
	 * Only read here: when both values are nonzero the background is scaled to exactly this size,
	 * otherwise it is drawn at its decoded size from the top-left corner.
	 */
	public static int screen_width;
	public static int screen_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Building the view also decodes the bitmaps and rebuilds KeyList, so both are ready
		// before any key event arrives.
		kv = new KeyboardView(this);
		setContentView(kv);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled and then nulled behind a null check, so a field that holds no
		// bitmap is skipped.
		if (mBackgroundImage != null) {

			mBackgroundImage.recycle();
			mBackgroundImage = null;

		}

		if (mImageButton != null) {

			mImageButton.recycle();
			mImageButton = null;

		}

		if (mImageButton0 != null) {

			mImageButton0.recycle();
			mImageButton0 = null;

		}

		if (mImageButton1 != null) {

			mImageButton1.recycle();
			mImageButton1 = null;

		}

		if (mImageKey != null) {

			mImageKey.recycle();
			mImageKey = null;

		}

		if (mImageSpacebar != null) {

			mImageSpacebar.recycle();
			mImageSpacebar = null;

		}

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

		// A local copy, so a space press can be remapped below while event.getKeyCode() still
		// reports the real key.
		int keyCode = event.getKeyCode();

		FQCLog.Logv("onKeyDown, keyCode = " + event.getKeyCode()
				+ " ScanCode = " + event.getScanCode());

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			Iterator<KeyInfo> it = KeyList.iterator();

			// after the first space press, further space presses mark the second spacebar
			if (KeyEvent.KEYCODE_SPACE == keyCode && !firstTest) {
				FQCLog.Logv("keyCode +=  KeyEvent.KEYCODE_UNKNOWNKeyEvent.KEYCODE_UNKNOWN");
				// Example: the first space press marks the entry at x=100; every later one becomes
				// key code 0 and marks the entry at x=230. A genuine KEYCODE_UNKNOWN press marks
				// that second entry as well.
				keyCode = KeyEvent.KEYCODE_UNKNOWN;
			}

			while (it.hasNext()) {
				KeyInfo mydata = it.next();

				// The KEYCODE_SEARCH entry is matched by scan code only: a press with scan
				// code 192 or 217 marks it, and no other event does. Entries are in ascending
				// key-code order, so a press whose key code matches an earlier entry marks that
				// entry and returns before this check is reached.
				if (mydata.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					if (event.getScanCode() == 192
							|| event.getScanCode() == 217) {
						mydata.setTestStatus(true);
						kv.invalidate();
						return true;
					}
				} else if (mydata.getKeyCode() == keyCode) {
					FQCLog.Logv("keyCode=====" + keyCode);
					// Tested on the event rather than the local keyCode, so this runs for both
					// spacebar entries; only the first change has an effect.
					if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
						FQCLog.Logv("event.getKeyCode() == KeyEvent.KEYCODE_SPACE");
						firstTest = false;
					}

					// pressing back twice quits the test
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						// The flag is never cleared, so any two back presses end the test, however
						// far apart. The back entry is still marked after the dialog call.
						if (mIsPressedBack) {
							showFinishedDialog(AUTO_TEST_FAIL);
						} else {

							mIsPressedBack = true;
						}
					}

					mydata.setTestStatus(true);
					kv.invalidate();
					return true;
				}
			}
		}

		else if (event.getAction() == KeyEvent.ACTION_UP) {

			// Every path returns true and super.dispatchKeyEvent is never called, so all key
			// events stop here, including keys without an entry. The Activity's default handling,
			// such as finishing on back, never runs.
			return true;
		}

		return true;

	}

	/**
	 * One tested key: a key code, a tested flag and a bitmap drawn at a fixed position once the
	 * flag is set. Its bounds take the bitmap's size, while drawing uses only their top-left
	 * corner.
	 */
	private class KeyInfo extends Drawable {
		private int KeyCode;
		private boolean isTest;
		private Bitmap mBitmap;

		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			super.setBounds(left, top, right, bottom);
		}

		@Override
		public void setBounds(Rect bounds) {
			super.setBounds(bounds);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect rc = getBounds();
			// The bitmap is drawn at its own pixel size; the right and bottom of the bounds do not
			// scale it.
			canvas.drawBitmap(mBitmap, rc.left, rc.top, null);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// 0 is the value of PixelFormat.UNKNOWN; setAlpha and setColorFilter above have no
			// effect on drawing.
			return 0;
		}

		public int getKeyCode() {
			return KeyCode;
		}

		public boolean getTestStatus() {
			return isTest;
		}

		public void setTestStatus(boolean state) {
			isTest = state;
		}

		/**
		 * bmp must not be null, since its size sets the bounds. For example, x=5, y=210 and a
		 * w-by-h bitmap give bounds (5, 210, 5+w, 210+h). Every entry starts untested.
		 */
		public KeyInfo(int key_code, int x, int y, Bitmap bmp) {
			setBounds(x, y, x + bmp.getWidth(), y + bmp.getHeight());
			mBitmap = bmp;
			isTest = false;
			KeyCode = key_code;
		}
	}

	private class KeyboardView extends View {

		public KeyboardView(Context context) {
			super(context);
			Resources rc = context.getResources();
			mBackgroundImage = BitmapFactory.decodeResource(rc,
					R.drawable.controlskey1);
			mImageButton = BitmapFactory.decodeResource(rc, R.drawable.button);
			mImageButton0 = BitmapFactory
					.decodeResource(rc, R.drawable.button0);
			mImageButton1 = BitmapFactory
					.decodeResource(rc, R.drawable.button1);
			mImageKey = BitmapFactory.decodeResource(rc, R.drawable.key);
			mImageSpacebar = BitmapFactory.decodeResource(rc,
					R.drawable.spacebar);

			if ((QwertyKeyBoardTest.screen_width != 0)
					&& (QwertyKeyBoardTest.screen_height != 0)) {
				// createScaledBitmap returns a new bitmap, so the field now holds the scaled copy
				// that onDraw and onDestroy use.
				mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage,
						QwertyKeyBoardTest.screen_width,
						QwertyKeyBoardTest.screen_height, true);
			}

			// Cleared so that building the view again does not add duplicate entries.
			KeyList.clear();

			// Walks codes 0 to 114 so entries are added in ascending key-code order, which the
			// search-key check in dispatchKeyEvent relies on. Codes without a case get no entry.
			// Coordinates are fixed pixel values and are not adjusted when the background is
			// scaled.
			for (int key_code = 0; key_code < 115; key_code++) {
				KeyInfo data = null;
				switch (key_code) {
				// Stands for the second spacebar, to the right of the KEYCODE_SPACE entry at
				// x=100; dispatchKeyEvent remaps later space presses to this code.
				case KeyEvent.KEYCODE_UNKNOWN:
					FQCLog.Logv("KeyEvent.KEYCODE_UNKNOWN");
					data = new KeyInfo(key_code, 230, 283, mImageSpacebar);
					break;
				case KeyEvent.KEYCODE_HOME:
					data = new KeyInfo(key_code, 133, 120, mImageButton);
					break;
				case KeyEvent.KEYCODE_BACK:
					data = new KeyInfo(key_code, 241, 120, mImageButton);
					break;
				case KeyEvent.KEYCODE_CALL:
					data = new KeyInfo(key_code, 129, 60, mImageButton);
					break;
				case KeyEvent.KEYCODE_ENDCALL:
					data = new KeyInfo(key_code, 296, 60, mImageButton);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					data = new KeyInfo(key_code, 220, 42, mImageKey);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					data = new KeyInfo(key_code, 222, 98, mImageKey);
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					data = new KeyInfo(key_code, 184, 68, mImageKey);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					data = new KeyInfo(key_code, 262, 68, mImageKey);
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					data = new KeyInfo(key_code, 223, 70, mImageButton);
					break;
				case KeyEvent.KEYCODE_VOLUME_UP:
					data = new KeyInfo(key_code, 245, 0, mImageButton);
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					data = new KeyInfo(key_code, 189, 0, mImageButton);
					break;
				case KeyEvent.KEYCODE_POWER:
					data = new KeyInfo(key_code, 130, 0, mImageButton);
					break;
				case KeyEvent.KEYCODE_CAMERA:
					data = new KeyInfo(key_code, 136, 0, mImageButton0);
					break;
				case KeyEvent.KEYCODE_A:
					data = new KeyInfo(key_code, 5, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_B:
					data = new KeyInfo(key_code, 240, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_C:
					data = new KeyInfo(key_code, 146, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_D:
					data = new KeyInfo(key_code, 100, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_E:
					data = new KeyInfo(key_code, 100, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_F:
					data = new KeyInfo(key_code, 146, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_G:
					data = new KeyInfo(key_code, 194, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_H:
					data = new KeyInfo(key_code, 240, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_I:
					data = new KeyInfo(key_code, 334, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_J:
					data = new KeyInfo(key_code, 288, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_K:
					data = new KeyInfo(key_code, 334, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_L:
					data = new KeyInfo(key_code, 380, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_M:
					data = new KeyInfo(key_code, 334, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_N:
					data = new KeyInfo(key_code, 288, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_O:
					data = new KeyInfo(key_code, 380, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_P:
					data = new KeyInfo(key_code, 426, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_Q:
					data = new KeyInfo(key_code, 5, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_R:
					data = new KeyInfo(key_code, 146, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_S:
					data = new KeyInfo(key_code, 52, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_T:
					data = new KeyInfo(key_code, 195, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_U:
					data = new KeyInfo(key_code, 288, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_V:
					data = new KeyInfo(key_code, 194, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_W:
					data = new KeyInfo(key_code, 52, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_X:
					data = new KeyInfo(key_code, 100, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_Y:
					data = new KeyInfo(key_code, 240, 175, mImageKey);
					break;
				case KeyEvent.KEYCODE_Z:
					data = new KeyInfo(key_code, 52, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_COMMA:
					data = new KeyInfo(key_code, 380, 283, mImageKey);
					break;
				case KeyEvent.KEYCODE_PERIOD:
					data = new KeyInfo(key_code, 380, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_ALT_LEFT:
					data = new KeyInfo(key_code, 5, 283, mImageKey);
					break;
				case KeyEvent.KEYCODE_ALT_RIGHT:
					data = new KeyInfo(key_code, 426, 283, mImageKey);
					break;
				case KeyEvent.KEYCODE_SHIFT_LEFT:
					data = new KeyInfo(key_code, 5, 246, mImageKey);
					break;
				// The first spacebar entry; the first space press marks it and clears firstTest.
				case KeyEvent.KEYCODE_SPACE:
					FQCLog.Logv("KeyEvent.KEYCODE_SPACE = 62");
					data = new KeyInfo(key_code, 100, 283, mImageSpacebar);
					break;
				case KeyEvent.KEYCODE_ENTER:
					data = new KeyInfo(key_code, 426, 246, mImageKey);
					break;
				case KeyEvent.KEYCODE_DEL:
					data = new KeyInfo(key_code, 426, 210, mImageKey);
					break;
				case KeyEvent.KEYCODE_AT:
					data = new KeyInfo(key_code, 52, 283, mImageKey);
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
					data = new KeyInfo(key_code, 296, 0, mImageButton);
					break;
				case KeyEvent.KEYCODE_FOCUS:
					data = new KeyInfo(key_code, 0, 0, mImageButton1);
					break;
				case KeyEvent.KEYCODE_MENU:
					data = new KeyInfo(key_code, 186, 120, mImageButton);
					break;
				// dispatchKeyEvent marks this entry only for scan code 192 or 217, never by its
				// key code.
				case KeyEvent.KEYCODE_SEARCH:
					data = new KeyInfo(key_code, 296, 120, mImageButton);
					break;
				case KeyEvent.KEYCODE_CTRL_RIGHT:
					data = new KeyInfo(key_code, 380, 283, mImageKey);
					break;
				}

				if (data != null) {
					KeyList.add(data);

				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// The background is drawn first on every frame, so marked entries appear over it and
			// unmarked keys show only the background.
			canvas.drawBitmap(mBackgroundImage, 0, 0, null);

			for (Iterator<KeyInfo> it = KeyList.iterator(); it.hasNext();) {
				KeyInfo mydata = it.next();
				if (mydata.getTestStatus()) {
					mydata.draw(canvas);
				}
			}
		}
	}

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		// Returns COST_TIME whatever the state of the test.
		return COST_TIME;
	}

	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		// Returns COMPONENTS_MODE whatever the state of the test.
		return COMPONENTS_MODE;
	}

	@Override
	protected boolean setParamsByConfig(boolean param) {
		// Ignores param and always returns false.
		return false;
	}

}
