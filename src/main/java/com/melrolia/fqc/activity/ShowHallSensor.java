/*
 * Runs a lid (hall sensor) test in one of two modes, chosen by whether a listen-file path is
 * configured. In file mode it reads the file right away, again on each close-write event from a
 * FileObserver, and every 500 ms from a Timer. It compares the trimmed text with the open and
 * close flag strings and posts messages to mHandler, and an open that follows a close passes the
 * test. In switch mode a Timer polls the window manager's switch state every 500 ms and only
 * updates the status text. parseFile is synchronized because the observer thread, the timer thread
 * and the main handler all call it, and it shares sb, firsthallSensor and hallSensorOriginal.
 * onDestroy stops timers, the observer and pending messages.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class ShowHallSensor extends BaseActivity {
	private static final String TAG = "ShowHallSensor";
	private static final int NULL_MESSAGE = 100;
	private static final int COMPONENTS_MODE = 2;
	/**
	 * Not final: getTestElapsedTime overwrites it from config, and because it is static a loaded
	 * value stays for later instances of this class.
	 */
	private static int COST_TIME = 30 * 1000;
	/**
	 * These defaults are replaced from config in onCreate and restored if reading the config
	 * throws.
	 */
	private static String HALL_SENSOR_OPEN_FLAG = "0x1";
	private static String HALL_SENSOR_CLOSE_FLAG = "0x0";
	private static final int EXCEPTION_MESSAGE = 102;
	private static final int EXCEPTION_RF_MESSAGE = 103;
	private static final int HALL_SENSOR_OPEN_MESSAGE = 104;
	private static final int HALL_SENSOR_CLOSE_MESSAGE = 105;
	private static final int PASS_MESSAGE = 106;
	private static final int FAIL_MESSAGE = 107;

	private String mListenFile = "";
	private MyFileObserver mMonitorFileObserver;
	StringBuilder sb;
	private boolean mHallSensor;
	/**
	 * Stays true until the first non-empty read, which records a baseline and reports whichever
	 * flag it matches.
	 */
	private boolean firsthallSensor = true;
	/**
	 * Set by the first close message; any open message after that passes the test.
	 */
	private boolean LidHasClosed = false;
	/**
	 * The last reported flag value; later reads post a message only when the value differs, so
	 * repeated 500 ms reads of the same value post nothing.
	 */
	private String hallSensorOriginal = "";

	private Handler mTimerHandler;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private TextView statusText;
	private IWindowManager iWM;
	private boolean mLidOpen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialization.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		try {
			HALL_SENSOR_OPEN_FLAG = mConfig
					.getConfigDataString("fqcsetting_ShowHallSensor_HallSensorOpenFlag");
			HALL_SENSOR_CLOSE_FLAG = mConfig
					.getConfigDataString("fqcsetting_ShowHallSensor_HallSensorCloseFlag");
		} catch (Exception e) {
			HALL_SENSOR_OPEN_FLAG = "0x1";
			HALL_SENSOR_CLOSE_FLAG = "0x0";
		}

		iWM = IWindowManager.Stub.asInterface(ServiceManager
				.getService(Context.WINDOW_SERVICE));
		statusText = new TextView(this);
		setContentView(statusText);
		statusText.setText(getResources().getString(
				R.string.statusstring_one));
		mListenFile = mConfig
				.getConfigDataString("fqcsetting_ShowHallSensor_FileLisenerPath");
		// A null path or one of two characters or fewer selects switch-state mode instead of file
		// mode.
		if (mListenFile != null && mListenFile.length() > 2) {
			FQCLog.Logv("mListenFile=" + mListenFile);
			mHallSensor = true;
			init();
			// The immediate read sets the baseline, so the timer's first run at delay 0 normally
			// sees the same value and posts nothing.
			parseFile();
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				public void run() {
					Log.i("HallSensor", "start parserFilerun()");
					parseFile();
				}
			};
			// Polling every 500 ms catches changes that produce no close-write event for the
			// observer.
			mTimer.schedule(mTimerTask, 0, 500);
		} else {
			// Created on the main thread, so readLidState and the text update run there even
			// though the timer thread triggers them.
			mTimerHandler = new Handler() {
				public void handleMessage(Message msg) {
					readLidState();
					showStatusText();
				};
			};
			readLidState();
			showStatusText();
			startTimer();
		}
	}

	// create FileObserver to listen file.
	private void init() {
		mMonitorFileObserver = new MyFileObserver(mListenFile,
				FileObserver.CLOSE_WRITE);
		mMonitorFileObserver.startWatching(); // start listen
	}

	private class MyFileObserver extends FileObserver {
		public MyFileObserver(String path) {
			super(path);
		}

		public MyFileObserver(String path, int mask) {
			super(path, mask);
		}

		@Override
		public void onEvent(int event, String path) {
			parseFile();
		}
	}

	/**
	 * Called from the observer thread, the timer thread and mHandler, so it is synchronized.
	 */
	private synchronized void parseFile() {
		File file = new File(mListenFile);
		if (file != null) {
			// An unreadable file returns with no message; the next timer tick tries again.
			if (file.canRead()) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(
							new FileInputStream(file)));
					String temp = null;
					sb = new StringBuilder("");
					// readLine drops line terminators, so "0x1\n" becomes "0x1" and multi-line
					// content is joined without separators.
					while ((temp = br.readLine()) != null) {
						sb.append(temp);
					}
					// Empty content retries via NULL_MESSAGE, which calls parseFile again on the
					// main thread 500 ms later.
					if (sb.toString().equals("")) {
						mHandler.sendEmptyMessageDelayed(NULL_MESSAGE, 500);
					} else {
						// A first value matching neither flag is still stored as the baseline
						// without a message, so the next matching read differs from it and is
						// reported.
						if (firsthallSensor) {
							hallSensorOriginal = sb.toString().trim();
							firsthallSensor = false;
							if (sb.toString().trim().equals(HALL_SENSOR_OPEN_FLAG)) {
								FQCLog.Logv("hall sensor open");
								mHandler.sendEmptyMessage(HALL_SENSOR_OPEN_MESSAGE);
							} else if (sb.toString().trim().equals(HALL_SENSOR_CLOSE_FLAG)) {
								FQCLog.Logv("hall sensor close");
								mHandler.sendEmptyMessage(HALL_SENSOR_CLOSE_MESSAGE);
							}
						} else {
							// Example with default flags: baseline "0x1" posts OPEN; a read of
							// "0x0" differs, posts CLOSE and stores "0x0"; the next "0x1" posts
							// OPEN, which now passes.
							if (sb.toString().trim().equals(HALL_SENSOR_OPEN_FLAG) && !HALL_SENSOR_OPEN_FLAG.equals(hallSensorOriginal)) {
								hallSensorOriginal = HALL_SENSOR_OPEN_FLAG;
								mHandler.sendEmptyMessage(HALL_SENSOR_OPEN_MESSAGE);
								FQCLog.Logv("hall sensor open");
							} else if (sb.toString().trim().equals(HALL_SENSOR_CLOSE_FLAG) && !HALL_SENSOR_CLOSE_FLAG.equals(hallSensorOriginal)) {
								hallSensorOriginal = HALL_SENSOR_CLOSE_FLAG;
								mHandler.sendEmptyMessage(HALL_SENSOR_CLOSE_MESSAGE);
								FQCLog.Logv("hall sensor close");
							}
							FQCLog.Logv("HallSensor sb" + sb.toString());
						}
					}
				} catch (Exception e) {
					FQCLog.Loge("Exception" + e.getMessage());
					// Both branches post messages that mHandler ignores, so the test keeps running
					// until its timeout.
					if (e.getMessage().contains("No such file")) {
						mHandler.sendEmptyMessage(EXCEPTION_MESSAGE);
					} else {
						mHandler.sendEmptyMessage(EXCEPTION_RF_MESSAGE);
					}
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							FQCLog.Loge("HallSensor Exception" + e.getMessage());
						}
					}
				}
			}
		}
	}

	/** message handler . **/
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so statusText may be changed here even when the message came
		// from the observer or timer thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NULL_MESSAGE:
				parseFile();
				break;
			case EXCEPTION_MESSAGE:
				break;
			case EXCEPTION_RF_MESSAGE:
				break;
			case HALL_SENSOR_OPEN_MESSAGE:
				// The order matters: an open seen before any close only shows statusstring_two.
				if(LidHasClosed==true){
					statusText.setText("LidHasClosed&Opened");
					mHandler.sendEmptyMessage(PASS_MESSAGE);
				}else{
					statusText.setText(R.string.statusstring_two);
				}
				break;
			case HALL_SENSOR_CLOSE_MESSAGE:
				statusText.setText(R.string.statusstring_three);	
				LidHasClosed=true;
				break;
			case PASS_MESSAGE:
				showFinishedDialog(AUTO_TEST_PASS, true);
				break;
			case FAIL_MESSAGE:
				showFinishedDialog(AUTO_TEST_FAIL);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The first tick comes 500 ms after start because onCreate has already read and shown the
	 * state once.
	 */
	void startTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread and only posts, leaving the UI work to mTimerHandler.
				mTimerHandler.sendEmptyMessage(0);
			}
		};

		mTimer.schedule(mTimerTask, 500, 500);
	}

	void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Cancels the task, then the timer, and drops both; with neither created it does nothing.
	 */
	private void clearTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		stopTimer();
		if (mTimer != null) {
			mTimer = null;
		}
	}

	private void readLidState() {
		try {
			// getSwitchState is looked up by reflection with argument 0 and its result is unboxed
			// to int.
			int sw = (Integer) IWindowManager.class.getMethod("getSwitchState", int.class).invoke(iWM, 0);
			// Negative results and a failed call leave mLidOpen unchanged; 0 reads as open and
			// any positive value as closed.
			if (sw >= 0) {
				mLidOpen = sw == 0;
				Log.i(TAG, "mLidOpen = " + mLidOpen + " sw = " + sw);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * mLidOpen starts false, so if no read has succeeded the closed text is shown.
	 */
	private void showStatusText() {
		if (mLidOpen) {
			statusText.setText(R.string.statusstring_two);
		} else {
			statusText.setText(R.string.statusstring_three);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers stop first so no new reads start, then the observer stops, then pending
		// NULL_MESSAGE retries and result messages are dropped.
		clearTimer();
		if (mMonitorFileObserver != null) {
			mMonitorFileObserver.stopWatching();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		try {
		    // A missing or non-numeric value leaves COST_TIME as it was, starting at 30 000 ms.
		    COST_TIME = Integer.valueOf(
		            mConfig.getConfigDataString("fqcsetting_ShowHallSensor_HallSensorTimeoutMillis"));
		} catch (Exception e) {
		    // Cannot get config from config file, retrieve default value.
		}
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

}
