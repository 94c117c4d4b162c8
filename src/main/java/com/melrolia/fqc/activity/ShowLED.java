/*
 * Runs the LED test by one of two paths chosen by a config flag. With the flag set, it starts
 * ShowLEDFW with the colour switch interval, the supported colours and the round count read
 * through the config helper, and handles its result in onActivityResult. Without the flag, it
 * sends a message delayed by 2 s whose handler starts a thread that stops and then starts the LED
 * test through a reflectively loaded system service. onStop stops the LED on a separate thread,
 * and onDestroy drops a start that is still pending.
 */
package com.melrolia.fqc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.FQCParamsByConfigHelper;
import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.lang.reflect.Method;

public class ShowLED extends BaseActivity {
    private static final int COST_TIME = 9 * 1000;
    private static final int COUNT_DOWN = 15;

    private static final int COMPONENTS_MODE = 1;
    public static final String TAG = "ShowLEDActivity";
    private Thread mThread;
    private Runnable mRunnable;
    /**
     * Static, so it is shared by all instances and reassigned in each onCreate.
     */
    private static boolean isViaFW = false;
    private static final int RESULT_ShowLEDFW = 1;
    /**
     * These three initial values are passed to the config helper as defaults for rounds, interval
     * and colours.
     */
    private int ViaFWColorSwitchRounds = 1;
    private int ViaFWColorSwitchInterval = 2000;
    private String ViaFWColorSupported = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView tv = new TextView(this);

        tv.setTextAppearance(this, R.style.FQCText);
        tv.setText(R.string.ShowLED_comments);
        setContentView(tv);

        FQCParamsByConfigHelper mFQCParamsByConfigHelper =
                super.ParamsByConfigHelperFactory(this, "ShowLED", mConfig);
        // The cast expects the helper to return an Integer for this key; any other type would
        // throw ClassCastException here.
        ViaFWColorSwitchInterval = (Integer) mFQCParamsByConfigHelper.getParamValue(ViaFWColorSwitchInterval,
                "ViaFWColorSwitchInterval", true);
        ViaFWColorSupported = (String) mFQCParamsByConfigHelper.getParamValue(ViaFWColorSupported,
                "ViaFWColorSupported", true);
        ViaFWColorSwitchRounds = (Integer) mFQCParamsByConfigHelper.getParamValue(ViaFWColorSwitchRounds,
                "ViaFWColorSwitchRounds", true);

        isViaFW = mConfig.getConfigFunctionEnable("fqcsetting_ShowLED_isViaFW");
        if (isViaFW) {
            Log.i(TAG, "_ShowLED_isViaFW= true");

            Intent intent = new Intent();
            intent.setClass(ShowLED.this, ShowLEDFW.class);
            // The extra key differs from the config key name; the child activity reads
            // "ChangeColorInterval".
            intent.putExtra("ChangeColorInterval", ViaFWColorSwitchInterval);
            Log.i(TAG, "Config ColorSwitchInterval=" + ViaFWColorSwitchInterval);
            intent.putExtra("ViaFWColorSupported", ViaFWColorSupported);
            Log.i(TAG, "Config ViaFWColorSupported=" + ViaFWColorSupported);
            intent.putExtra("ViaFWColorSwitchRounds", ViaFWColorSwitchRounds);
            Log.i(TAG, "Config ViaFWColorSwitchRounds=" + ViaFWColorSwitchRounds);
            // The request code is matched in onActivityResult to route the child's result.
            startActivityForResult(intent, RESULT_ShowLEDFW);

        } else {
            Log.i(TAG, "_ShowLED_isViaFW= false");
            // mRunnable is only set on this path, which is also the only path that sends the start
            // message.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    stopLed();
                    notifyFlashing();
                }
            };
            // The LED starts 2 000 ms after the screen is shown; message code 1 is also the one
            // removed in onDestroy.
            mHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is not checked: any message starts a new thread running mRunnable.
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
            // A new thread is started on every onStop, also on the ShowLEDFW path where this
            // screen never lit the LED; a failed stop is only logged.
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
     * Failures, including a missing service class or method, are caught as Throwable and only
     * logged.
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
     * The class is resolved by name through the system class loader on every call.
     */
    private static Class<?> getTargetClass() throws Exception {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        return cl.loadClass("com.melrolia.android.FihExtService");
    }

    private static Object getTargetInstance(Class<?> serviceManagerClass)
            throws Exception {
        // getInstance is static, so invoke receives a null target.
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

    /**
     * OK and canceled from ShowLEDFW both end with configDialog(AUTO_TEST_FAIL, null); other result codes do
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_ShowLEDFW:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.i(TAG, "Call ShowLEDFW Finished");
                        this.configDialog(AUTO_TEST_FAIL, null);
                        break;
                    case RESULT_CANCELED:
                        Log.i(TAG, "Call ShowLEDFW Canceled");
                        this.configDialog(AUTO_TEST_FAIL, null);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
