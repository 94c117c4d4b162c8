/*
 * Shows the keyboard-light instruction text and, on a background thread, resets and then starts a
 * keyboard LED test by calling methods of a system extension service through reflection. onStop
 * interrupts that thread and stops the LED test on a second thread. The timing and mode values are
 * fixed constants returned to the base class.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.lang.reflect.Method;

public class ShowKeyboardLight extends BaseActivity {
    /**
     * 8 000 ms of test time and a 15 count-down, returned unchanged by the overrides below.
     */
    private static final int COST_TIME = 8 * 1000;
    private static final int COUNT_DOWN = 15;

    private static final int COMPONENTS_MODE = 1;

    private Thread mThread;
    private Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView tv = new TextView(this);

        tv.setTextAppearance(this, R.style.FQCText);
        tv.setText(R.string.keylight_test);
        setContentView(tv);

        // Stopping before starting resets a test that an earlier run may have left active.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                stopFlashing();
                notifyFlashing();
            }
        };

        // The reflective service calls run off the main thread.
        mThread = new Thread(mRunnable);
        try {
            mThread.setPriority(Thread.NORM_PRIORITY);
            mThread.start();
        } catch (Exception e) {
            FQCLog.Loge("ShowKeyboardLight Exception:" + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        try {
            // An interrupt cannot cancel a reflective call already in progress; the stop runs on a
            // new thread so onStop does not wait for the service.
            mThread.interrupt();
            Thread stopLedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    stopFlashing();
                }
            });
            stopLedThread.start();
        } catch (Exception e) {
            FQCLog.Loge("mThread.stop Exception:" + e.getMessage());
        }
        super.onStop();
    }

    /**
     * Every failure, including the class not being found, is caught as Throwable and logged, so
     * the activity goes on without the LED.
     */
    private static void notifyFlashing() {
        try {
            Class<?> mServManager = getTargetClass();
            Object mObj = getTargetInstance(mServManager);

            Method mLedFlashing = mServManager
                    .getDeclaredMethod("StartKeyBoardLedTesting");
            mLedFlashing.invoke(mObj);
            FQCLog.Logv("StartKeyBoardLedTesting");
        } catch (Throwable e) {
            FQCLog.Loge("This Start LED exception should not happen here. "
                    + e.getMessage());
        }
    }

    private static void stopFlashing() {
        try {
            Class<?> mServManager = getTargetClass();
            Object mObj = getTargetInstance(mServManager);

            Method mLedStopFlashing = mServManager
                    .getDeclaredMethod("StopKeyBoardLedTesting");
            mLedStopFlashing.invoke(mObj);
            FQCLog.Logv("StopKeyBoardLedTesting");
        } catch (Throwable e) {
            FQCLog.Loge("This Stop LED exception should not happen here. "
                    + e.getMessage());
        }
    }

    /**
     * Loaded by name through the system class loader on every call; nothing is cached.
     */
    private static Class<?> getTargetClass() throws Exception {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        return cl.loadClass("com.melrolia.android.FihExtService");
    }

    /**
     * getInstance is static, so it is invoked with a null receiver.
     */
    private static Object getTargetInstance(Class<?> serviceManagerClass)
            throws Exception {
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
