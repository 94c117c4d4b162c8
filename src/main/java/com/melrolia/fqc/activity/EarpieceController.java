/*
 * Switches the audio manager into in-call mode for an earpiece test item, and offers calls to turn
 * on the speakerphone or put back the earlier mode. The constructor records the current mode
 * before calling setAudioRouting, so restoreAudioMode returns to the mode in effect before
 * construction.
 */
package com.melrolia.fqc.activity;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.melrolia.fqc.R;
import com.melrolia.fqc.utility.FQCLog;

public class EarpieceController extends TestItem {
	private static final String TAG = "EarpieceController";	
	private AudioManager mAudioManager;
	private int tempAudioMode;
	private int tempAudioRouting;
	private String earphoneString;
	 
	public EarpieceController(Context context) {
		super(context);

		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Must be read before setAudioRouting changes the mode, or restoreAudioMode would only
		// restore MODE_IN_CALL.
		tempAudioMode = mAudioManager.getMode();
		
		Log.i(TAG, "getMode 1: "+mAudioManager.getMode());
		setAudioRouting();
		Log.i(TAG, "getMode 2: "+mAudioManager.getMode());
		earphoneString = getResources().getString(R.string.earphone_text);
	}

	public void  setAudioRouting(){		
		FQCLog.Logv("1", "setAudioRouting Mode=AudioManager.MODE_IN_CALL");
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
	}
	
	public void setSpeakerOn(){
		mAudioManager.setSpeakerphoneOn(true);
		Log.i(TAG, "isSpeakerphoneOn()? " + mAudioManager.isSpeakerphoneOn());
	
	}	
	public void  restoreAudioMode(){
		FQCLog.Logv("1", "restoreAudioMode Mode="+tempAudioMode);
		mAudioManager.setMode(tempAudioMode);		
	}
	
	public void  restoreAudioRouting(){
		
	}
	@Override
	public String getTestItemText() {
		return earphoneString;
	}

}
