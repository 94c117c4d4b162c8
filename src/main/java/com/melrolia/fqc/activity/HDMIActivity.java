/*
 * Runs an HDMI test that reacts to plug and audio-plug broadcasts. Their actions can be replaced
 * from configuration. The receiver is registered on the application context in onResume and
 * removed in onPause. Each plug-in hides the hint image, shows the connected text and starts a
 * sound that replays at every completion, and an unplug stops it. The test length is read from
 * configuration in seconds, and the mode tells the base class this is a component test.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class HDMIActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
	private ImageView mUserInfo;
	private TextView tv;
	private static final String TAG = "HDMI";
	/**
	 * Counts plug-in events; unplug shows the disconnected text only after at least one plug-in,
	 * otherwise the initial text.
	 */
	private int mInsertFlag = 0;
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private String mActionO = "android.intent.action.HDMI_PLUG";
	private String mActionT = "android.intent.action.HDMI_AUDIO_PLUG";
	private static final int EXTRA_NOT_INT_FLAG = -10;
	private static final int COMPONENTS_MODE = 1;// 组件 注册式测试
	/**
	 * Static, so a configured duration carries over to later instances of this activity.
	 */
	private static int COST_TIME = 60000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInsertFlag = 0;
		setContentView(R.layout.hdmi);
		tv = (TextView) findViewById(R.id.test_text);
		tv.setText(getString(R.string.hdmi_info_init));
		mUserInfo = (ImageView) findViewById(R.id.userinfo);
	}

	private void initReceiver() {
		String sActionO = mConfig.getConfigDataString("fqcsetting_HDMIActivity_Action1");
		String sActionT = mConfig.getConfigDataString("fqcsetting_HDMIActivity_Action2");
		if (sActionO != null && sActionO.length() != 0) {
			mActionO = sActionO;
			FQCLog.Logv("HDMIActivity mActionO replace:" + mActionO);
		}
		if (sActionT != null && sActionT.length() != 0) {
			mActionT = sActionT;
			FQCLog.Logv("HDMIActivity mActionT replace:" + mActionT);
		}
		mContext = getApplicationContext();
		IntentFilter hdmi_filter = new IntentFilter();
		hdmi_filter.addAction(mActionO);
		hdmi_filter.addAction(mActionT);
		mContext.registerReceiver(mBroadcastReceiver, hdmi_filter);
	}

	protected void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	protected void onResume() {
		initReceiver();
		super.onResume();
	}

	protected void onPause() {
		// mContext is assigned in initReceiver during onResume, so it is set by the time onPause
		// runs.
		mContext.unregisterReceiver(mBroadcastReceiver);
		super.onPause();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			boolean state;
			int state1;
			// getIntExtra returns the default -10 when the extra is missing or not an int, which
			// sends boolean senders into the branch below.
			state1 = intent.getIntExtra("state", EXTRA_NOT_INT_FLAG);
			Log.d(TAG, "action caught: state = " + state1);

			// some platforms send the plug state as a boolean extra
			if (state1 == EXTRA_NOT_INT_FLAG) {
				state = intent.getBooleanExtra("state", false);
				Log.d(TAG, "action caught: state = " + state);
				if (!state) {
					if (mInsertFlag > 0) {
						tv.setText(getString(R.string.hdmi_info_off));
						stopAudio();
					} else
						tv.setText(getString(R.string.hdmi_info_init));

				} else if (state) {
					mInsertFlag += 1;
					mUserInfo.setVisibility(View.GONE);
					tv.setText(getString(R.string.hdmi_info_on));
					playAudio();
				}
			} else if (state1 == 0) {
				if (mInsertFlag > 0) {
					tv.setText(getString(R.string.hdmi_info_off));
					stopAudio();
				} else
					tv.setText(getString(R.string.hdmi_info_init));

			} else if (state1 == 1) {
				mInsertFlag += 1;
				mUserInfo.setVisibility(View.GONE);
				tv.setText(getString(R.string.hdmi_info_on));
				playAudio();
			}
		}
	};

	private void stopAudio() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			FQCLog.Loge("stopAudio" + e.getMessage());
		}

	}

	public void playAudio() {
		// Releases any earlier player first so each plug-in or replay holds only one MediaPlayer.
		stopAudio();
		mMediaPlayer = MediaPlayer.create(this, R.raw.earphonehigh);
		mMediaPlayer.start();
		mMediaPlayer.setOnCompletionListener(this);
	}

	@Override
	protected boolean setParamsByConfig(boolean reTest) {
		String sTime = mConfig.getConfigDataString("fqcsetting_HDMITest_ElapsedTime");
		try {
			// A null or non-numeric value throws and keeps the previous duration, for example
			// 60000 ms; "30" gives 30000 ms.
			int iTime = Integer.parseInt(sTime);
			COST_TIME = iTime * 1000;
		} catch (Exception e) {

		}

		return false;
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
	public void onCompletion(MediaPlayer mp) {
		// Restarts playback at each completion, looping the sound until stopAudio or onDestroy
		// releases the player.
		playAudio();
	}


}
