/*
 * Runs the LED test directly, with no config lookup and no delegated path. onCreate sends a
 * message delayed by 2 s. Its handler starts a thread that stops any running LED test and then
 * starts one through a system service reached by reflection. onStop interrupts that thread and
 * stops the LED test on a new thread, and onDestroy removes a start message that has not run yet.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.lang.reflect.Method;

public class ShowLEDFE extends BaseActivity {
    /**
     * A fixed 9 000 ms of test time and a count-down of 15, both returned unchanged below.
     */
    private static final int COST_TIME = 9 * 1000;
    private static final int COUNT_DOWN = 15;

    private static final int COMPONENTS_MODE = 1;

    private Thread mThread;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView tv = new TextView(this);

        tv.setTextAppearance(this, R.style.FQCText);
        tv.setText(R.string.ShowLED_comments);
        setContentView(tv);

        // The LED test is stopped before it is started, so a test left running by an earlier run
        // is reset first.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                stopLed();
                notifyFlashing();
            }
        };

        // Message code 1 with a 2 000 ms delay, the same code onDestroy removes.
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler starts a fresh thread for every message it gets, whatever msg.what is.
            mThread = new Thread(mRunnable);
            try {
                mThread.setPriority(Thread.NORM_PRIORITY);
                mThread.start();
            } catch (Exception e) {
                FQCLog.Loge("ShowLED Exception:" + e.getMessage());
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onStop() {
        try {
            // mThread is null until the delayed message has run
            if (mThread != null) {
                mThread.interrupt();
            }
            // The stop call runs on its own thread so onStop does not block on the reflective
            // service call.
            Thread stopLedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    stopLed();
                }
            });
            stopLedThread.start();
        } catch (Exception e) {
            FQCLog.Loge("mThread.stop Exception:" + e.getMessage());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // a start still pending would light the LED after the screen has gone
        mHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * All failures are caught as Throwable and logged, so a device without the service just shows
     * the text.
     */
    private static void notifyFlashing() {
        try {
            Class<?> mServManager = getTargetClass();
            Object mObj = getTargetInstance(mServManager);

            Method mLedFlashing = mServManager
                    .getDeclaredMethod("StartFQCLedTesting");
            mLedFlashing.invoke(mObj);
            FQCLog.Logv("StartFQCLedTesting");
        } catch (Throwable e) {
            FQCLog.Loge("This Start LED exception should not happen here. "
                    + e.getMessage());
        }
    }

    private static void stopLed() {
        try {
            Class<?> mServManager = getTargetClass();
            Object mObj = getTargetInstance(mServManager);

            Method mLedStopFlashing = mServManager
                    .getDeclaredMethod("StopFQCLedTesting");
            mLedStopFlashing.invoke(mObj);
            FQCLog.Logv("StopFQCLedTesting");
        } catch (Throwable e) {
            FQCLog.Loge("This Stop LED exception should not happen here. "
                    + e.getMessage());
        }
    }

    /**
     * Resolved by name with the system class loader each time; nothing is cached between calls.
     */
    private static Class<?> getTargetClass() throws Exception {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        return cl.loadClass("com.melrolia.android.FihExtService");
    }

    private static Object getTargetInstance(Class<?> serviceManagerClass)
            throws Exception {
        // Invoked with a null receiver because getInstance is static.
        Method getService = serviceManagerClass.getDeclaredMethod("getInstance");
        return getService.invoke(null);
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
    protected int getCountDownTime() {
        return COUNT_DOWN;
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        return false;
    }

}
