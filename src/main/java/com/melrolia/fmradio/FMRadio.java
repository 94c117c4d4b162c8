/*
 * Shows the tuned frequency in large text and drives FMRadioService by sending it a turn-on
 * command and then a tune command. The frequency comes from the launching intent in hundredths of
 * a MHz and is passed on as a string. A headset-plug receiver and an immediate wired-headset check
 * decide whether the headset dialog is shown. showHeadsetOut keeps at most one such dialog open.
 */
package com.melrolia.fmradio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The FM screen: turns the radio on at the frequency it is given (1/100 MHz), shows it, and asks
 * for the headset while none is plugged in.
 */
public class FMRadio extends Activity {
    private static final int DIALOG_HEADSET_OUT = 4;
    private FMDialog mHeadsetOut;

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state extra of 1 means plugged in; any other value, including a missing extra read
            // as 0, counts as out.
            showHeadsetOut(intent.getIntExtra("state", 0) != 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 8750. It is formatted by /100 and a two-digit %100, so 8750 shows as 87.50
        // MHz and 8705 as 87.05 MHz.
        int frequency = getIntent().getIntExtra("fqc_fm_freq", 8750);
        TextView text = new TextView(this);
        text.setTextSize(32);
        text.setText(String.format("%d.%02d MHz", frequency / 100, frequency % 100));
        setContentView(text);
        // Turn-on is sent before the tune. The service multiplies Seek_num by 10 to get kHz, so
        // 8750 becomes 87500.
        startService(new Intent(this, FMRadioService.class).setAction(ToggleControlReceiver.FQC_TURNON_ACTION));
        startService(new Intent(this, FMRadioService.class).setAction(ToggleControlReceiver.TUNE_ACTION)
                .putExtra("Seek_num", String.valueOf(frequency)));
        registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Checks the headset at once, so the dialog can appear without waiting for a plug event.
        showHeadsetOut(!((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn());
    }

    /**
     * Shows the dialog only when none is showing and dismisses it only when one is, so repeated
     * events with the same state do nothing.
     */
    private void showHeadsetOut(boolean out) {
        if (out && mHeadsetOut == null) {
            mHeadsetOut = FMDialog.newInstance(DIALOG_HEADSET_OUT);
            mHeadsetOut.show(getFragmentManager(), FMDialog.TAG);
        } else if (!out && mHeadsetOut != null) {
            mHeadsetOut.dismissAllowingStateLoss();
            mHeadsetOut = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mHeadsetReceiver);
        super.onDestroy();
    }
}
