/*
 * Runs a factory check of hardware keys. onCreate binds thirteen icon views, and Init shows only
 * those whose config flag is set, counting them into mTotal. dispatchKeyEvent matches each down
 * event against a fixed list of key codes. A key is counted only while its icon is shown and its
 * mIsPressed flag is still false, after which checkPassKey decides whether to report. onResume and
 * onPause bracket the visible period with config-supplied shell commands run by do_exec and with
 * the recents disable and enable calls.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;
import com.melrolia.fqc.utility.MarkRecentkey;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Factory key test. Each key enabled in config shows its icon and adds one to mTotal. The first
 * down press of a key whose icon is shown swaps the icon and subtracts one, and reaching zero
 * reports a pass.
 */
public class KeyBoardTest extends BaseActivity {
    
    private static final int COST_TIME = 15000 ;
    private static final int COMPONENTS_MODE = 2;
    public static final int KEYCODE_APP_SWITCH = 187;
    
    /**
     * One flag per key, set on its first counted press and never cleared, so later presses of the
     * same key take the logging-only branch and cannot lower mTotal twice.
     */
    private boolean mIsPressedBack = false;
    private boolean mIsPressedCamera = false;
    private boolean mIsPressedCameraFocus = false;
    private boolean mIsPressedVolumeDown = false;
    private boolean mIsPressedVolumeUp = false;
    private boolean mIsPressedHome = false;
    private boolean mIsPressedMenu = false;
    private boolean mIsPressedSearch = false;
    private boolean mIsPressedHeadset = false;
    private boolean mIsPressedVolumeMute = false;
    private boolean mIsPressedCallEnd = false;
    private boolean mIsPressedPower = false;
    private boolean mIsPressedRecent = false;
    
    /**
     * Key icons serve as each key's enabled marker as well as its display, since dispatchKeyEvent
     * tests isShown rather than the config flag. isShown also needs every ancestor visible and the
     * view attached to a window. A counted press swaps the icon's background resource.
     */
    private ImageView pic1,pic2,pic3,pic4,pic5,pic6,pic7,pic8,pic9,pic10,pic11,pic12,pic13;
    /**
     * Count of keys still to press: raised once per enabled flag in Init and lowered once per
     * counted press. For example, with volume up, home and back enabled it starts at 3 and falls
     * to 0 after each of them is pressed once, in any order.
     */
    private int mTotal = 0;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The views must be looked up before Init, which calls setVisibility on them. The layout
    	// is resolved by name through LayoutResourceHelper rather than by an R constant.
    	setContentView(LayoutResourceHelper.getResource("keyboard"));
    	pic1 = (ImageView) findViewById(R.id.pic1);
    	pic2 = (ImageView) findViewById(R.id.pic2);
    	pic3 = (ImageView) findViewById(R.id.pic3);
    	pic4 = (ImageView) findViewById(R.id.pic4);
    	pic5 = (ImageView) findViewById(R.id.pic5);
    	pic6 = (ImageView) findViewById(R.id.pic6);
    	pic7 = (ImageView) findViewById(R.id.pic7);
    	pic8 = (ImageView) findViewById(R.id.pic8);
    	pic9 = (ImageView) findViewById(R.id.pic9);
    	pic10 = (ImageView) findViewById(R.id.pic10);
    	pic11 = (ImageView) findViewById(R.id.pic11);
    	pic12 = (ImageView) findViewById(R.id.pic12);
    	pic13 = (ImageView) findViewById(R.id.pic13);
    	Init();
    }
    /**
     * Reads one config flag per key in a fixed order, and for each true one adds one to mTotal and
     * shows its icon. A false flag adds nothing and leaves the icon's visibility as the layout set
     * it. If every flag is false, mTotal stays 0, and a back press that takes the exit path then
     * passes.
     */
    private void Init() {
    	boolean cameraKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_CameraKey");
    	if (cameraKey) {
    		mTotal += 1;
    		pic1.setVisibility(View.VISIBLE);
		}
    	
    	boolean cameraFocusKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_CameraFocusKey");
    	if (cameraFocusKey) {
    		mTotal += 1;
    		pic12.setVisibility(View.VISIBLE);
		}
    	
    	boolean volumeDownKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_VolumeDownKey");
    	if (volumeDownKey) {
    		mTotal += 1;
    		pic2.setVisibility(View.VISIBLE);
		}
    	
    	boolean volumeUpKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_VolumeUpKey");
    	if (volumeUpKey) {
    		mTotal += 1;
    		pic3.setVisibility(View.VISIBLE);
		}
    	
    	boolean headsetKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_HeadsetKey");
    	if (headsetKey) {
    		mTotal += 1;
    		pic4.setVisibility(View.VISIBLE);
		}
    	
    	boolean powerKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_PowerKey");
    	if (powerKey) {
    		mTotal += 1;
    		pic11.setVisibility(View.VISIBLE);
		}
    	
    	boolean homeKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_HomeKey");
    	if (homeKey) {
    		mTotal += 1;
    		pic7.setVisibility(View.VISIBLE);
		}
    	
    	boolean menuKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_MenuKey");
    	if (menuKey) {
    		mTotal += 1;
    		pic8.setVisibility(View.VISIBLE);
		}
    	
    	boolean backKey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_BackKey");
    	if (backKey) {
    		mTotal += 1;
    		pic9.setVisibility(View.VISIBLE);
		}
    	
    	boolean searchkey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_Searchkey");
    	if (searchkey) {
    		mTotal += 1;
    		pic10.setVisibility(View.VISIBLE);
		}
    	
    	boolean mutekey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_VolumeMuteKey");
    	if (mutekey) {
    		mTotal += 1;
    		pic5.setVisibility(View.VISIBLE);
		}
    	
    	boolean Recentkey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_Recentkey");
    	if (Recentkey) {
    		mTotal += 1;
    		pic13.setVisibility(View.VISIBLE);
    		// Recents is disabled as soon as that key is enabled, and onResume repeats this after
    		// each onPause has re-enabled it.
    		MarkRecentkey.disableRecent();
		}
    }
    /**
     * auto is true after a counted press, and then only the pass dialog can follow; nothing
     * happens while keys remain. auto is false when back is used as the exit, which also ends the
     * test with AUTO_TEST_FAIL while keys remain.
     */
    private void checkPassKey(boolean auto) {
		if (auto) {
			if (mTotal == 0) {
				super.showFinishedDialog(AUTO_TEST_PASS, true);
			}
		} else {
			if (mTotal == 0) {
				super.showFinishedDialog(AUTO_TEST_PASS, true);
			}else {
				super.showFinishedDialog(AUTO_TEST_FAIL);
			}
		}
	}
    
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
            // Only ACTION_DOWN is examined. Auto-repeat events also arrive as ACTION_DOWN, which
            // is why each branch relies on its mIsPressed flag to count a key at most once.
            if (event.getAction()==KeyEvent.ACTION_DOWN){
            	Log.d("keyboardtest", "dispatchKeyEvent:"+event.getKeyCode());
            	if (event.getKeyCode() == KeyEvent.KEYCODE_CAMERA)
            	{
            		// Pattern shared by the branches below: a repeat press or a key whose icon is
            		// not shown is only logged. Otherwise mTotal drops by one, the icon background
            		// switches, the flag is set, and checkPassKey(true) shows the pass dialog if
            		// this was the last key.
            		if (mIsPressedCamera || !pic1.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KEYCODE_CAMERA");
            		} else {  
            			mTotal -= 1;            			
            			FQCLog.Logv("KEYCODE_CAMERA");
            			pic1.setBackgroundResource(R.drawable.pic1_on);
            			mIsPressedCamera = true;
            			checkPassKey(true);
            		}
            	}
           
                else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                {
                	if (mIsPressedVolumeDown || !pic2.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KEYCODE_VOLUME_DOWN");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KEYCODE_VOLUME_DOWN");
                		pic2.setBackgroundResource(R.drawable.pic2_on);
                		mIsPressedVolumeDown = true;
                		checkPassKey(true);
                	}
                }
                
                else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                {
                	if (mIsPressedVolumeUp || !pic3.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_HOME");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KeyEvent.KEYCODE_ENDCALL");
                		pic3.setBackgroundResource(R.drawable.pic3_on);
                		mIsPressedVolumeUp = true;
                		checkPassKey(true);
                	}
                }
                
                else if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
                {
                	if (mIsPressedHeadset || !pic4.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KEYCODE_HEADSETHOOK");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KEYCODE_HEADSETHOOK");
                		pic4.setBackgroundResource(R.drawable.pic4_on);
                		mIsPressedHeadset = true;
                		checkPassKey(true);
                	}
                }
                
                else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE)
                {
                	if (mIsPressedVolumeMute || !pic5.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_VOLUME_MUTE");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KeyEvent.KEYCODE_VOLUME_MUTE");
                		pic5.setBackgroundResource(R.drawable.pic12_on);
                		mIsPressedVolumeMute = true;
                		checkPassKey(true);
                	}
                }
                
                else if (event.getKeyCode() == KeyEvent.KEYCODE_POWER)
                {
                	if (mIsPressedPower || !pic11.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KEYCODE_POWER");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KEYCODE_POWER");
                		pic11.setBackgroundResource(R.drawable.pic11_on);
                		mIsPressedPower = true;
                		checkPassKey(true);
                	}
                }
                
                else if (event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL)
                {
                	if (mIsPressedCallEnd || !pic6.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_HOME");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KeyEvent.KEYCODE_ENDCALL");
                		pic6.setBackgroundResource(R.drawable.pic6_on);
                		mIsPressedCallEnd = true;
                		checkPassKey(true);
                	}
                }

                else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                {
                	if (mIsPressedHome || !pic7.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_HOME");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KeyEvent.KEYCODE_HOME");
                		pic7.setBackgroundResource(R.drawable.pic7_on);
                		mIsPressedHome = true;
                		checkPassKey(true);
                	}
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                {
                	if (mIsPressedMenu || !pic8.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_MENU");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KeyEvent.KEYCODE_MENU");
                		pic8.setBackgroundResource(R.drawable.pic8_on);
                		mIsPressedMenu = true;
                		checkPassKey(true);
                	}
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
                {
                	// Back counts as a tested key only while its icon is shown and it is not yet
                	// counted. Otherwise it is the way out: checkPassKey(false) passes at zero or
                	// ends the test with AUTO_TEST_FAIL.
                	if (!mIsPressedBack && pic9.isShown()) {
                		mTotal -= 1;
                		FQCLog.Logv("KeyEvent.KEYCODE_BACK");
                		pic9.setBackgroundResource(R.drawable.pic9_on);
                		mIsPressedBack = true;
                		checkPassKey(true);
                	} else {
                		FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_BACK");
                		// Worked case: with home and back enabled, mTotal starts at 2, and the
                		// first back press counts it and leaves 1. A second back press then lands
                		// here with 1 and ends the test with AUTO_TEST_FAIL. Pressing home before
                		// the second back instead gives 0 and the pass dialog from the counted
                		// press.
                		checkPassKey(false);
                	}
                }
                else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                {
                	if (mIsPressedSearch || !pic10.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KEYCODE_SEARCH");
                	} else {
                		mTotal -= 1;
                		FQCLog.Logv("KEYCODE_SEARCH");
                		pic10.setBackgroundResource(R.drawable.pic10_on);
                		mIsPressedSearch = true;
                		checkPassKey(true);
                	}
                }               
                else if (event.getKeyCode() == KeyEvent.KEYCODE_FOCUS)
                {
                	FQCLog.Logv("KeyEvent.KEYCODE_FOCUS");
                	// This branch logs an extra line before the check, so every focus press is
                	// logged even when it is not counted.
                	if ( mIsPressedCameraFocus || !pic12.isShown()) {
						FQCLog.Logv("dispatchKeyEvent KeyEvent.KEYCODE_FOCUS");
            		} else {  
            			mTotal -= 1;            			
            			FQCLog.Logv("KeyEvent.KEYCODE_FOCUS");
            			pic12.setBackgroundResource(R.drawable.pic1_on_focus);
            			mIsPressedCameraFocus = true;
            			checkPassKey(true);
            		}
                } else if (event.getKeyCode() ==KEYCODE_APP_SWITCH) {
                	FQCLog.Logv("KEYCODE_APP_SWITCH");
                	if ( mIsPressedRecent || !pic13.isShown()) {
                		FQCLog.Logv("mIsPressedRecent");
            		} else {  
            			mTotal -= 1;            			
            			FQCLog.Logv("KEYCODE_Recent");
            			pic13.setBackgroundResource(R.drawable.pic13_on);
            			mIsPressedRecent = true;
            			checkPassKey(true);
            		}
                }
                
            }
        // Every event is reported as handled, including up events and unlisted keys, and
        // super.dispatchKeyEvent is never called. The activity's default key handling, such as
        // back finishing it, therefore does not run.
        return true;
    }

	@Override
	public int getTestElapsedTime() {
		FQCLog.Logv("--getTestElapsedTime");
		// Returns COST_TIME unchanged on every call; the log line traces each call.
		return COST_TIME;
	}

	@Override
	public int getTestMode() {
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}
	@Override
public void onResume()
	{
	// The config-supplied command runs before super.onResume, and its off counterpart runs in
	// onPause, so the pair brackets the time the test is in front. Recents is disabled again for
	// the same reason.
	if (mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_Recentkey")) {
		MarkRecentkey.disableRecent();
	}
	M07SpecialKeyOnCmd();
	super.onResume();
	}
	@Override
	protected void onPause() {
		// The setting is read again here rather than cached, so the re-enable matches the disable
		// done in Init and onResume.
		boolean Recentkey=mConfig.getConfigFunctionEnable("fqcsetting_KeyBoardTest_Recentkey");
    	if (Recentkey) {
    	MarkRecentkey.enableRecent();
		}	
    	M07SpecialKeyOffCmd();
		super.onPause();
	}
	
	private void M07SpecialKeyOnCmd()  {
    	String sOn = mConfig.getConfigDataString("fqcsetting_KeyBoardTest_M07SpecialKeyOn");
    	// In both M07 helpers a null from the config skips the shell call, so a device without the
    	// setting runs nothing. The output returned by do_exec is only logged and is discarded
    	// here.
    	if (sOn != null) {
    		Log.d("M07", "M07SpecialKeyOnCmd String:"+sOn);
    		do_exec(sOn);
    	}
    }
	private void M07SpecialKeyOffCmd()  {
    	String sOff = mConfig.getConfigDataString("fqcsetting_KeyBoardTest_M07SpecialKeyOff");
    	if (sOff != null) {
    		Log.d("M07", "M07SpecialKeyOffCmd String:"+sOff);
    		do_exec(sOff);
    	}
    }
	 private  String do_exec(String cmd) {   
		 String s="";
		 try {   
		 // Passing the string to sh -c lets one config value hold shell syntax, such as several
		 // commands or pipes, instead of having exec split it into arguments.
		 String[] cmdarray = { "/system/bin/sh", "-c", cmd };
		 Process p = Runtime.getRuntime().exec(cmdarray);   
		 BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));   
		 String line = null;   
		 // Standard output is drained before waitFor, so a command with a lot of output cannot
		 // stall on a full pipe. Lines are joined with no separator, so outputs "a" and "b" return
		 // "ab". Standard error is not read.
		 while ((line = in.readLine()) != null) {   
		 s +=line ;   
		 Log.e("BaseActivity",line);   
		 }   
		 // waitFor returns once the command exits. Its exit status is not checked, so a failing
		 // command still returns whatever it printed.
		 p.waitFor();   
		 in.close();
		 p.destroy();
		 }   
		 catch (Exception e) {   
		 // Any exception, including a failed exec or an interrupted wait, is logged, and the text
		 // gathered so far is returned, possibly the empty string.
		 Log.e("BaseActivity","error = "+e.getMessage());          } 
		 return s;   
		 }   
}
