/*
 * Keeps an FM radio's state in fields (power, frequency in kHz, mute, speaker and the RDS strings)
 * and changes it from action strings sent through startService. Each change is pushed to
 * FMRadioWidget through notifyWidget with a change key. Power and seek changes are also broadcast
 * to the FQC callback action with a state string. A registered command receiver lets the widget
 * ask for a full refresh, and START_NOT_STICKY means commands are not redelivered if the process
 * dies.
 */
package com.melrolia.fmradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * The FM radio. The FM chip is a device, so the service keeps the radio's state itself: power,
 * tuned frequency (kHz), mute, speaker or headset, and the program name. It takes the commands of
 * ToggleControlReceiver and of the widget's buttons, answers the FQC test and keeps the widget up
 * to date.
 */
public class FMRadioService extends Service {
    static final String TAG = "FMRadioService";
    /**
     * Band limits and step are in kHz: 87.5 to 108 MHz in 0.1 MHz steps.
     */
    private static final int FM_MIN = 87500;
    private static final int FM_MAX = 108000;
    private static final int FM_STEP = 100;
    private static final String WIDGET = "com.melrolia.fmradio.widget.";
    private static final String FQC_FM_ACTION_CALLBACK = "com.melrolia.fqc.fmradio.callback";

    private boolean mFmOn = false;
    private boolean mMuted = false;
    private boolean mSpeaker = false;
    /**
     * Starts at the bottom of the band, 87500 kHz, until a tune or seek changes it.
     */
    private int mFrequency = FM_MIN;
    private String mProgramService = "";
    private String mRadioText = "";

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FMRadioWidget.CMDFMWIDGETUPDATE.equals(intent.getStringExtra("command"))) {
                updateWidget();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mCommandReceiver, new IntentFilter("com.melrolia.fmradio.fmservicecommand"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes an empty action, and String.valueOf turns a null action into
        // "null". Neither matches any branch, so nothing happens.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        DBLog.d(TAG, "onStartCommand " + action);
        if (action.equals(ToggleControlReceiver.TURNONOFF_ACTION) || action.equals(WIDGET + "turnonoff")) {
            setFmOn(!mFmOn);
        } else if (action.equals(ToggleControlReceiver.QUERY_FM_ACTION)) {
            updateWidget();
        } else if (action.equals(ToggleControlReceiver.FQC_TURNON_ACTION)) {
            setFmOn(true);
        } else if (action.equals(ToggleControlReceiver.FQC_TURNOFF_ACTION)) {
            setFmOn(false);
        } else if (action.equals(ToggleControlReceiver.SEEK_ACTION)) {
            // A SEEK_ACTION without the SEEK_CMD extra seeks up.
            seek(intent.getBooleanExtra(ToggleControlReceiver.SEEK_CMD, true));
        } else if (action.equals(WIDGET + "next") || action.equals(WIDGET + "previous")) {
            seek(action.equals(WIDGET + "next"));
        } else if (action.equals(ToggleControlReceiver.TUNE_ACTION)) {
            String num = intent.getStringExtra("Seek_num");
            try {
                if (!TextUtils.isEmpty(num)) {
                    // Seek_num is in hundredths of a MHz, and times 10 gives kHz. For example, "
                    // 10130" trims to 10130 and tunes 101300 kHz. Out-of-band results are dropped
                    // by tune.
                    tune(Integer.parseInt(num.trim()) * 10);
                }
            } catch (NumberFormatException e) {
                // Text that is not a number leaves the frequency unchanged.
                DBLog.d(TAG, "not a frequency, kept " + mFrequency + ": " + num);
            }
        } else if (action.equals(WIDGET + "decrease") || action.equals(WIDGET + "add")) {
            // Unlike seek, stepping past a band end does nothing: at 108000, "add" asks for
            // 108100, which tune rejects.
            tune(mFrequency + (action.equals(WIDGET + "add") ? FM_STEP : -FM_STEP));
        } else if (action.equals(WIDGET + "mute")) {
            // Mute and speaker only flip their flag and tell the widget.
            mMuted = !mMuted;
            notifyWidget("widget_muteChange");
        } else if (action.equals(WIDGET + "speaker")) {
            mSpeaker = !mSpeaker;
            notifyWidget("widget_speakerChange");
        }
        return START_NOT_STICKY;
    }

    /**
     * Turning on sends a start notice before the power flag changes and a frequency notice after
     * it; turning off sends only the on/off change. Either way the FQC callback gets "Opened" or
     * "Closed", even when the state did not change.
     */
    private void setFmOn(boolean on) {
        if (on) {
            notifyWidget("widget_start_turnOnfm");
        }
        mFmOn = on;
        notifyWidget("widget_OnOffChange");
        if (on) {
            notifyWidget("widget_freChange");
        }
        sendBroadcast(new Intent(FQC_FM_ACTION_CALLBACK).putExtra("fqc_fm_state", on ? "Opened" : "Closed"));
    }

    /**
     * Moves to the next channel up or down, round the band's ends.
     */
    private void seek(boolean up) {
        // Wraps round the ends. From 108000, up gives 108100, which becomes 87500. From 87500,
        // down gives 87400, which becomes 108000.
        int next = mFrequency + (up ? FM_STEP : -FM_STEP);
        tune(next > FM_MAX ? FM_MIN : next < FM_MIN ? FM_MAX : next);
        // Reports the new frequency in hundredths of a MHz, e.g. 87500 / 10 = 8750.
        sendBroadcast(new Intent(FQC_FM_ACTION_CALLBACK).putExtra("fqc_fm_state", "Seek")
                .putExtra("Seek_num", mFrequency / 10));
    }

    /**
     * Only in-band values are applied. Others are dropped silently, so no widget notice follows.
     */
    private void tune(int frequency) {
        if (frequency >= FM_MIN && frequency <= FM_MAX) {
            mFrequency = frequency;
            notifyWidget("widget_freChange");
        }
    }

    /**
     * Sends every change key so the widget can redraw all of its state.
     */
    private void updateWidget() {
        notifyWidget("widget_OnOffChange");
        notifyWidget("widget_freChange");
        notifyWidget("widget_muteChange");
        notifyWidget("widget_speakerChange");
        notifyWidget("widget_rdsChange");
    }

    private void notifyWidget(String what) {
        // Calls through the widget's shared instance, passing this service along with the change
        // key.
        FMRadioWidget.getInstance().notifyChange(this, what);
    }

    public boolean isFmOn() {
        return mFmOn;
    }

    public int getTunedFrequency() {
        return mFrequency;
    }

    public boolean getSpeakerStatus() {
        return mSpeaker;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public String getRadioText() {
        return mRadioText;
    }

    public String getProgramService() {
        return mProgramService;
    }

    /**
     * Channels lie on multiples of this many hundredths of a MHz.
     */
    public static int getFMExactMultiple() {
        // 100 kHz / 10 gives 10 hundredths of a MHz.
        return FM_STEP / 10;
    }
}
