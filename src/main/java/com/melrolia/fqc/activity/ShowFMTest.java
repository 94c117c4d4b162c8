/*
 * Runs a factory FM radio test in one of two modes, picked by a config flag in onCreate. In the
 * inside-FM mode it starts an external FM activity with a starting frequency. It then watches the
 * wired headset and fails the test if the headset is unplugged while this screen is resumed. In
 * the other mode it drives an FM service over broadcasts: openFM, closeFM, seekFM and tune send
 * commands on FQC_FM_ACTION. A receiver set up by registerFMChange reacts to headset plug events
 * and service callbacks by updating the frequency text and buttons. onPause closes FM and
 * unregisters the receivers, and later resumes register again and reopen FM.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;

public class ShowFMTest extends BaseActivity {
	private final static int COUNT_DOWN = 15;
	/**
	 * 20 * 1000 = 20000, the value getTestElapsedTime reports.
	 */
	private final static int COST_TIME = 20 * 1000;
	
	/**
	 * Falls back to 8750 when the Extra1 setting is null, empty or not an integer; for example
	 * "10100" gives 10100, while "101.0" throws NumberFormatException and yields 8750.
	 */
	private int getInitFrequence(FQCConfig config) {
		
		int intFre = 8750;
		String strFre = config.getConfigDataString("fqcsetting_ShowFMTest_Extra1");
		FQCLog.Logv("initFre:" + strFre);

		if (strFre != null && 0 != strFre.length()) {
			try {
				intFre = Integer.parseInt(strFre);
			} catch (NumberFormatException e) {
			}
		}
		return intFre;
	}
	
	private AudioManager mAudioManager;
	private Context mContext;
	private BroadcastReceiver mBroadcastReceiver;
    
    /**
     * Values of the fqc_fm_state extra on callback broadcasts; they are compared ignoring case.
     */
    public static final String FQCFM_BACK_ON="Opened";
    public static final String FQCFM_BACK_OFF="Closed";
    public static final String FQCFM_BACK_SEEK="Seek";
    public static final String FQCFM_BACK_SEEK_NUM="Seek_num";
    public static final String FQCFM_BACK_STATE="fqc_fm_state";
    
    /**
     * Values put under FQCFM_COMMAND in broadcasts sent on FQC_FM_ACTION.
     */
    public static final String FQCFM_OFF = "FQC_off";
    public static final String FQCFM_ON = "FQC_on";
    public static final String FQCFM_NEXT ="Next";
    public static final String FQCFM_FORWARD ="Forward";
    public static final String FQCFM_TUNE = "Tune";
    public static final String FQC_FM_ACTION_CALLBACK = "com.melrolia.fqc.fmradio.callback";
    public static final String FQCFM_COMMAND = "fqc_fm_command";
    /**
     * Not final because initFQCFMAction may swap it for a platform action; that must happen before
     * any command is sent.
     */
    public String FQC_FM_ACTION = "com.melrolia.fqc.fmradio";

    public static final int HEADSET_OUT = 3;
    public static final int REFRESH_FRE = 0;
	
	private BroadcastReceiver mFMRadioChange;
	private String mFre;
	private TextView mFrequenceView = null;
	private ImageView mPreBtn = null;
	private ImageView mNextBtn = null;
	private ImageView mPlayBtn = null;
	
	private boolean mHeadsetIn = false;
	
    /**
     * Message codes for mInsideFMHandler; any code other than REGISTER is handled as a headset
     * check.
     */
    private static final int CHECK_HEADSET = 2;
    private static final int REGISTER = 1;
    

	private static final int COMPONENTS_MODE = 1;
	
	private static final int REQUEST_FM = 123;
	private TextView mTextInfo;
	private ImageView mUserInfo;
	private String mFmPackageName = "com.melrolia.fmradio";
	private String mFmClassName =  "com.melrolia.fmradio.FMRadio";
	
	/**
	 * Tells the first onResume after onCreate apart from later resumes.
	 */
	private boolean mIsFirst=true;
	private boolean mIsEnterInsideFM=false;
	/**
	 * Set true only when the service reports opened or a seek result; it stops a second openFM on
	 * replug and lets an unplug fail the test.
	 */
	private boolean mIsFMOn = false;
	Handler mInsideFMHandler = new Handler() {
		public void handleMessage(Message msg) {
			FQCLog.Logv("handleMessage HEADSET onReceive"+isResumed());
			if (msg.what == REGISTER) {
				// ACTION_HEADSET_PLUG is a sticky broadcast, so the new receiver also gets the
				// last plug state right after registering; an unplugged state then fails the test
				// at once if the activity is resumed.
				IntentFilter filter = new IntentFilter(
						Intent.ACTION_HEADSET_PLUG);
				mBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						FQCLog.Logv("HEADSET onReceive"+isResumed());
						// A "state" of 1 means plugged; a missing extra reads as 0 and counts as
						// unplugged.
						boolean headsetPlugged = intent.getIntExtra("state", 0) == 1;
						if (headsetPlugged) {
							
							FQCLog.Logv("headsetPlugged in");
						} else {
							FQCLog.Logv("headsetPlugged out");
							
							if (isResumed()) {
								showFinishedDialog(AUTO_TEST_FAIL);
							}
						}
					}
				};
				registerReceiver(mBroadcastReceiver, filter);
			} else {
				// CHECK_HEADSET path, used on resumes after the first: with a headset the prompt
				// is shown, otherwise the test fails if resumed.
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (am.isWiredHeadsetOn()) {
					FQCLog.Logv("am.isWiredHeadsetOn()");
					mTextInfo.setText(R.string.fmtest_info);
					mUserInfo.setBackgroundResource(R.drawable.headset_out);
				} else {
					
					if (isResumed()) {
						FQCLog.Logv("1headsetPlugged out");
						showFinishedDialog(AUTO_TEST_FAIL);
					}
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The stop button shows the unplug prompt and sends FQC_off to the service.
	 */
	View.OnClickListener mPlayStationListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			onLeftAction();
			closeFM();
			
		}

	};

	/**
	 * Next station sends Next; the previous-station listener below sends Forward.
	 */
	View.OnClickListener mNextStationListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			seekFM(true);
		}

	};
	
	View.OnClickListener mPreStationListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			seekFM(false);
			
		}

	};
	
	private void registerFMChange() {
		FQCLog.Logv("registerFMChange()");
		// A new receiver is built on every call, so each registration must be matched by
		// unregisterFMChange to avoid a leaked earlier instance.
		mFMRadioChange = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				FQCLog.Logv("onReceive()");
				
				if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
					boolean headsetPlugged = intent.getIntExtra("state", 0) == 1;
					FQCLog.Logv("headsetPlugged"+headsetPlugged);
					if (headsetPlugged) {
						// On plug-in, mMarkY is cleared, the opening text is shown and FM is
						// opened unless the service already reported it on.
						mMarkY = false;
						onOpenAction();
						if (!mIsFMOn){
						    openFM();
						} 
					} else {
						// An unplug fails the test only after FM has been reported on; before that
						// it is ignored.
						if (mIsFMOn){
							FQCLog.Loge("HeadSet is not in ");
							showFinishedDialog(AUTO_TEST_FAIL);
						} 
					}
				} else if(action.equals(FQC_FM_ACTION_CALLBACK)){
					FQCLog.Logv("Action FQC_FM_ACTION_CALLBACK");
					// Intent.getExtra returns Object, hence the cast; a non-String value would
					// throw ClassCastException here.
					String extra = (String) intent.getExtra(FQCFM_BACK_STATE);
					if (FQCFM_BACK_ON.equalsIgnoreCase(extra)) {
						FQCLog.Logv("FQCFM_BACK_ON");
						// Once the service reports opened, it is tuned to the configured mFre.
						tune();
						// Used when mFre is null (parseFloat throws NullPointerException) or
						// unparsable; "9870" displays as 9870/100 = "98.7MHZ".
						float fre = 10750f;
						try{
							fre = Float.parseFloat(mFre);
						}catch(Exception e){
						}
						mFrequenceView.setText(fre/100+"MHZ");
						onRunAction();
						mIsFMOn=true;
					} else if (FQCFM_BACK_OFF.equalsIgnoreCase(extra)) {
						FQCLog.Logv("FQCFM_BACK_OFF");
					} else if(FQCFM_BACK_SEEK.equalsIgnoreCase(extra)) {
						// Seek results carry an int frequency in hundredths of MHz, 10750 if
						// absent.
						int fre = intent.getIntExtra(FQCFM_BACK_SEEK_NUM, 10750);
						FQCLog.Logv("FQCFM_BACK_SEEK fre"+fre);
						setFreNum(fre);
						mIsFMOn=true;
					}
				}
				
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(FQC_FM_ACTION_CALLBACK);
		mContext.registerReceiver(mFMRadioChange, filter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FQCLog.Logv("onCreate");
		// Application context here; in the broadcast mode init later replaces it with the activity
		// itself.
		mContext = getApplicationContext();
		mIsEnterInsideFM= mConfig.getConfigFunctionEnable("fqcsetting_ShowFMTest_InsideFM");
		FQCLog.Logv("Boolean:" + mIsEnterInsideFM);
		if (mIsEnterInsideFM) {
			enterInsideFM();
		} else {
			// Must run before init, because init may call openFM, which reads FQC_FM_ACTION.
			initFQCFMAction();
			mMarkY = true;
			setContentView(R.layout.headsettest);
			init();
		}
	}
	private void initFQCFMAction(){
		// Raw string from the same key getInitFrequence parses; tune sends it unparsed.
		mFre = mConfig.getConfigDataString("fqcsetting_ShowFMTest_Extra1");
		String strAction = mConfig.getConfigDataString("fqcsetting_ShowFMTest_ExtraPlatform");
		// Any other platform value keeps the default action.
		if ("QC".equalsIgnoreCase(strAction)) {
			FQC_FM_ACTION = "com.melrolia.fqc.qc.fmradio";
		} else if ("MTK".equalsIgnoreCase(strAction)) {
			FQC_FM_ACTION = "com.melrolia.fqc.mtk.fmradio";
		}
	}
	private void enterInsideFM() {
		setContentView (R.layout.headset);
		mTextInfo = (TextView)findViewById(R.id.test_info);
		mUserInfo = (ImageView)findViewById(R.id.userinfo);
		LauncherFM();
	}

	/**
	 * Package and class names are replaced only by non-empty config values; a failed start, such
	 * as a missing activity, is only logged and leaves the headset screen showing.
	 */
	private void LauncherFM() {
		String strPackageName = mConfig.getConfigDataString("fqcsetting_ShowFMTest_PackageName");
		String strClassName = mConfig.getConfigDataString("fqcsetting_ShowFMTest_ClassName");
		
		if (strPackageName != null && 0 != strPackageName.length()) {
			mFmPackageName = strPackageName;
			FQCLog.Logv("mFmPackageName replace:" + mFmPackageName);
		}
		
		if (strClassName != null && 0 != strClassName.length()) {
			mFmClassName = strClassName;
			FQCLog.Logv("mFmClassName replace:" + mFmClassName);
		}
		
		int fre =  getInitFrequence(mConfig);
		Intent i = new Intent();
		i.setClassName(mFmPackageName, mFmClassName);
		i.putExtra("fqc_fm_freq", fre);
		FQCLog.Logv("LauncherFM fqc_fm_freq = " + fre);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			startActivityForResult(i, REQUEST_FM);
		} catch (Exception e) {
			FQCLog.Logv("LauncherFM Exception = " + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// In broadcast mode with a headset plugged in, Back only shows the unplug prompt instead
		// of leaving; without a headset it leaves normally.
		if(!mIsEnterInsideFM){
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);		
			if(am.isWiredHeadsetOn()){
				onLeftAction();	
			} else {
				super.onBackPressed();
			}
		} else {
		    super.onBackPressed();
		}
	}

	protected void onPause() {
		// Both the generic pause command and FQC_off are sent in either mode.
		sendCommandCloseFM();
		closeFM();
		if (mIsEnterInsideFM) {
			// Cancels a pending headset check; any exception from unregisterReceiver, for example
			// when the receiver was never registered, is logged.
			mInsideFMHandler.removeMessages(CHECK_HEADSET);
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
				FQCLog.Loge("unregisterReceiver"+e.getMessage());

			}
		} else {
			FQCLog.Logv("onPause() sendCommandCloseFM");
			unregisterFMChange(mContext);
		}
		FQCLog.Logv("onPause()");
		super.onPause();
			
	}
	@Override
	protected void onResume() {
		FQCLog.Logv("onResume()");
		if (mIsEnterInsideFM) {
			// First resume: the headset receiver is registered 2000 ms later, and the unplug
			// prompt is shown at once if a headset is already in.
			if (mIsFirst) {
				mIsFirst = false;
				mInsideFMHandler.removeMessages(REGISTER);
				mInsideFMHandler.sendEmptyMessageDelayed(REGISTER, 2000);
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (am.isWiredHeadsetOn()) {
					mTextInfo.setText(R.string.fmtest_info);
					mUserInfo.setBackgroundResource(R.drawable.headset_out);
				}
			} else {
				// Later resumes, for example after returning from the FM activity, check the
				// headset 2000 ms later.
				mInsideFMHandler.removeMessages(CHECK_HEADSET);
				mInsideFMHandler.sendEmptyMessageDelayed(CHECK_HEADSET, 2000);
			}
		} else if (mIsFirst) {
			mIsFirst = false;
		} else {
			// onPause closed FM and unregistered: listen again and reopen FM as init() does
			registerFMChange();
			if (checkHeadSet()) {
				onOpenAction();
				openFM();
			}
		}
		super.onResume();
	}
	
	private void sendCommandCloseFM(){
		// A separate action from FQC_FM_ACTION, carrying the "pause" command.
		Intent stopFM = new Intent("com.android.fmradio.fmradioservicecommand");
		stopFM.putExtra("command", "pause");
		sendBroadcast(stopFM);	
		FQCLog.Logv("send Command to close FM");
	}

	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}

	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}
	
	
	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}
	
	@Override
	protected int getCountDownTime() {
		return COUNT_DOWN;
	}
	
	private void init() {
		// Receivers and the audio manager then use the activity as their context.
		mContext = this;
		
		mFrequenceView = (TextView) findViewById(R.id.fmfrequence);
		mPreBtn = (ImageView) findViewById(R.id.previous_btn);
		mNextBtn = (ImageView) findViewById(R.id.next_btn);
		mPlayBtn = (ImageView) findViewById(R.id.play);
		
		
		FQCLog.Loge("mHeadsetIn:" + checkHeadSet());
		registerFMChange();
		// Without a headset, the prompt asks for one and the seek buttons are hidden until the
		// plug event arrives.
		if (checkHeadSet()) {
			mMarkY = false;
			onOpenAction();
			openFM();
			
		} else {
			onInsertAction();
		}
		
		mPreBtn.setOnClickListener(mPreStationListener);
		mNextBtn.setOnClickListener(mNextStationListener);
		mPlayBtn.setOnClickListener(mPlayStationListener);
	
		
	}
	
	private void onOpenAction() {
		mFrequenceView.setText(R.string.fmtest_open_indicator_info);
	}

	private void onInsertAction() {
		mFrequenceView.setText(R.string.headset_info_plugin);
		// The play button shows the insert-headset image here.
		mPlayBtn.setVisibility(View.VISIBLE);
		mPlayBtn.setImageResource(R.drawable.headset_in);
		
		mPreBtn.setVisibility(View.GONE);
		mNextBtn.setVisibility(View.GONE);
	}

	/**
	 * Shows all three controls once FM is running.
	 */
	private void onRunAction() {
		mPlayBtn.setVisibility(View.VISIBLE);
		mPlayBtn.setImageResource(R.drawable.btn_stop);
		mPreBtn.setVisibility(View.VISIBLE);
		mPreBtn.setImageResource(R.drawable.btn_previous);
		mNextBtn.setVisibility(View.VISIBLE);
		mNextBtn.setImageResource(R.drawable.btn_next);
	}

	public void unregisterFMChange(Context context) {
		if(mFMRadioChange != null) {
			FQCLog.Logv("unregisterFMChange");
			try {
				// Exceptions are swallowed, so calling this when already unregistered is harmless.
				context.unregisterReceiver(mFMRadioChange);
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * Asks the user to unplug and hides the seek buttons.
	 */
	private void onLeftAction() {
	
		mFrequenceView.setText(R.string.fmtest_info);
		mPlayBtn.setImageResource(R.drawable.headset_out);
		mPreBtn.setVisibility(View.GONE);
		mNextBtn.setVisibility(View.GONE);
	}

	private void setFreNum(int frequence) {
		FQCLog.Logv("setFreNum:" + frequence);
		// Always prints two decimals: 10750 becomes "107" + "." + 5 + 0 = "107.50MHZ", and 8750
		// becomes "87.50MHZ".
		mFrequenceView.setText((frequence / 100) + "." + (frequence % 100)
				/ 10 + frequence % 10 + "MHZ");
	}
	
	private boolean checkHeadSet() {
		getAudioManager();
		// Also stores the result in mHeadsetIn.
		mHeadsetIn = mAudioManager.isWiredHeadsetOn(); 
		return mHeadsetIn;
	}
	
	private void getAudioManager() {
		if(mAudioManager == null) {
			// Created once from mContext on first use and then reused.
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	
	private void openFM(){
		Intent intent = new Intent(FQC_FM_ACTION);
		intent.putExtra(FQCFM_COMMAND, FQCFM_ON);
		FQCLog.Logv("openFM");
		FQCLog.Logv("FQC_FM_ACTION="+FQC_FM_ACTION+"FQCFM_ON="+FQCFM_ON);
		sendBroadcast(intent);
		
	}
	
	private void closeFM(){
		Intent intent = new Intent(FQC_FM_ACTION);
		intent.putExtra(FQCFM_COMMAND, FQCFM_OFF);
		FQCLog.Logv("closeFM");
		sendBroadcast(intent);
		
	}
	
	/**
	 * True means next
	 * @param isseek
	 */
	private void seekFM(boolean isseek){
		// true sends Next, false sends Forward.
		Intent intent = new Intent(FQC_FM_ACTION);
		if (isseek){
			intent.putExtra(FQCFM_COMMAND, FQCFM_NEXT);	
		} else {
		    intent.putExtra(FQCFM_COMMAND, FQCFM_FORWARD);	
		}
		FQCLog.Logv("seekFM");
		sendBroadcast(intent);
	}
	
	private void tune(){
		FQCLog.Logv("mFre="+mFre);
		Intent intent = new Intent(FQC_FM_ACTION);
		intent.putExtra(FQCFM_COMMAND, FQCFM_TUNE);	
		// mFre goes out as a String extra under the same key that seek callbacks return as an int.
		intent.putExtra(FQCFM_BACK_SEEK_NUM, mFre);
		FQCLog.Logv("tune");
		FQCLog.Logv("FQC_FM_ACTION="+FQC_FM_ACTION+"mFre="+mFre);
		sendBroadcast(intent);
		
		
	}
}
