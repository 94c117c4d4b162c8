/*
 * Checks the ring/silent switch by listening for ringer-mode broadcasts. The receiver first waits
 * for silent or vibrate mode, then for normal mode, and reports a pass on reaching normal.
 * mWaitingForSilent records which step is pending and goes back to true after a pass. The receiver
 * is registered in onResume and unregistered in onPause.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class ShowRingSwitch extends BaseActivity {

    final private static int COMPONENTS_MODE = 1;

    final private static int COST_TIME = 10000;

    private TextView ringSwitchText;

    private AudioManager mAudioManager;

    private IntentFilter mIntentFilter;

    final private static String TAG = "ShowRingSwitch"; 
    /**
     * True while waiting for silent or vibrate, false while waiting for normal.
     */
    private boolean mWaitingForSilent = true;

    private BroadcastReceiver mSilentModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, " mSilentModeReceiver action= " + action);
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                FQCLog.Logv("RINGER_MODE_CHANGED_ACTION");
                if (mWaitingForSilent) {// wait for silent or vibrate mode
                    // The mode is read from AudioManager when the broadcast arrives, not from the
                    // intent. For example, normal to vibrate advances the step, vibrate to silent
                    // then changes nothing, and silent to normal passes.
                    if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                            || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        mWaitingForSilent = false;
                        ringSwitchText.setText(R.string.ring_switch_text_ring);
                    }
                } else {// wait for normal ring mode
                    if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        ringSwitchText.setText(R.string.ring_switch_text_info);
                        mWaitingForSilent = true;
                        showFinishedDialog(AUTO_TEST_PASS, true);

                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ring_switch);

        ringSwitchText = (TextView) findViewById(R.id.ring_switch_text);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // A new filter matching only RINGER_MODE_CHANGED_ACTION is built on every resume.
        mIntentFilter = new IntentFilter();
        // This action is sent as a sticky broadcast, so registering can deliver the current mode
        // at once. A phone already in silent or vibrate then moves straight to the second step.
        mIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // Paired with unregisterReceiver in onPause. mWaitingForSilent is kept across a pause, so a
        // half-finished cycle continues after resume.
        registerReceiver(mSilentModeReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mSilentModeReceiver);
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
        // Returns false whatever Activate is.
        return false;
    }
}
