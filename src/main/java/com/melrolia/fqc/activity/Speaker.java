/*
 * Prepares the device speaker for an audio test. The constructor saves the current audio mode and
 * routing, then switches to MODE_NORMAL routed to the speaker. restoreAudioMode and
 * restoreAudioRouting put the saved values back as two separate calls. setSpeakerOn enables
 * speakerphone apart from the routing change. getTestItemText returns only the speaker_testing
 * string.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.melrolia.fqc.R;

public class Speaker extends TestItem {
	private static final String TAG = "Speaker";
	private AudioManager mAudioManager;
	/**
	 * Captured before setAudioRouting changes the mode; both restore methods depend on it.
	 */
	private int tempAudioMode;
	private int tempAudioRouting;
	private String speakerString;
	private String speakerStringL;
	private String speakerStringR;
	
	public Speaker(Context context) {
		super(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		tempAudioMode = mAudioManager.getMode();
		tempAudioRouting = mAudioManager.getRouting(tempAudioMode);
		Log.i(TAG, "getMode 1: " + mAudioManager.getMode());
		Log.i(TAG, "getRouting 1: " + mAudioManager.getRouting(AudioManager.MODE_NORMAL));
		// Called after the originals are saved, so the restore methods get the pre-test mode and
		// routing.
		setAudioRouting();
		Log.i(TAG, "getMode 2: " + mAudioManager.getMode());
		Log.i(TAG, "getRouting 2: " + mAudioManager.getRouting(AudioManager.MODE_NORMAL));
        speakerString = getResources().getString(R.string.speaker_testing);
        speakerStringL = getResources().getString(R.string.speaker_testing_l);
        speakerStringR = getResources().getString(R.string.speaker_testing_r);
	}
	public void setAudioRouting() {
		//set audio routing to speaker
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		// getMode returns MODE_NORMAL, set just above, so the speaker route is applied to normal
		// mode across the ROUTE_ALL mask.
		mAudioManager.setRouting(mAudioManager.getMode(), AudioManager.ROUTE_SPEAKER, AudioManager.ROUTE_ALL);
	}
	public void restoreAudioMode() {
		mAudioManager.setMode(tempAudioMode);
	}
	public void restoreAudioRouting() {
		// Restores the saved routing under the saved mode, not the current one.
		mAudioManager.setRouting(tempAudioMode, tempAudioRouting, AudioManager.ROUTE_ALL);
	}
	public void setSpeakerOn() {
		mAudioManager.setSpeakerphoneOn(true);
		Log.i(TAG, "isSpeakerphoneOn()? " + mAudioManager.isSpeakerphoneOn());
	}
	@Override
	public String getTestItemText() {
		return speakerString;
	}

}
