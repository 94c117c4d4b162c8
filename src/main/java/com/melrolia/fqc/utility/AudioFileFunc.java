/*
 * Builds fixed paths for the microphone test's raw, WAV and AMR files and reports a file's size.
 * Each path getter returns the mutable base folder plus a file name, or an empty string when
 * external storage is not mounted, so callers must check for an empty path before opening it.
 */
package com.melrolia.fqc.utility;

import android.os.Environment;

import java.io.File;

public class AudioFileFunc {
	public static final String fileBasePath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Not final, so reassigning it changes the folder that every getter returns, for all callers.
	 */
	public static String fqcBasePath = "/data/media/Download/";
	public static final int AUDIO_SAMPLE_RATE = 44100;
	public static final int AUDIO_INPUT = 1;
	public static final String AUDIO_PCM_FILENAME = "FQCMic1PcTest";

	public static final String AUDIO_RAW_FILENAME = "FQCMic1PcTest.raw";
	public static final String AUDIO_WAV_FILENAME = "FQCMic1PcTest.wav";
	public static final String AUDIO_AMR_FILENAME = "FQCMic1PcTest.amr";

	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getRawFilePath() {
		String mAudioRawPath = "";
		if (isSdcardExist()) {
			// With storage mounted and the default base, this gives
			// "/data/media/Download/FQCMic1PcTest.raw".
			mAudioRawPath = fqcBasePath + AUDIO_RAW_FILENAME;
		}
		return mAudioRawPath;
	}

	public static String getWavFilePath() {
		String mAudioWavPath = "";
		if (isSdcardExist()) {
			mAudioWavPath = fqcBasePath + AUDIO_WAV_FILENAME;
		}
		return mAudioWavPath;
	}

	public static String getAMRFilePath() {
		String mAudioAMRPath = "";
		if (isSdcardExist()) {
			mAudioAMRPath = fqcBasePath + AUDIO_AMR_FILENAME;
		}
		return mAudioAMRPath;
	}

	/**
	 * Returns -1 for a missing path, distinct from 0 for an existing empty file.
	 */
	public static long getFileSize(String mFilePath) {
		File mFile = new File(mFilePath);
		if (!mFile.exists()) {
			return -1;
		}
		return mFile.length();
	}
}
