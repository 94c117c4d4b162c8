/*
 * Runs a flash-blink check. The start button opens the camera and starts a worker thread. That
 * thread picks a random count from 1 to 3 and blinks the flash that many times by calling
 * beginFlashTest repeatedly. It then posts a message that shows the result view, where the
 * operator presses the button for the count they saw. mCamera, isLightOn and mFlashRepeatFreq are
 * shared between the UI thread and the worker thread. onPause turns the flash off and releases the
 * camera.
 */
package com.melrolia.fqc.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.IOException;
import java.util.Random;

public class SmartFlashLight extends BaseActivity {

    /**
     * Opened when the start button is pressed and nulled in onPause; the worker thread also reads
     * it as its loop condition.
     */
    private Camera mCamera;
    /**
     * Holds the flash state set by beginFlashTest; the worker uses it to decide whether the next
     * call turns the flash on or off.
     */
    private boolean isLightOn = false;
    /**
     * Written by the worker thread and read on the UI thread by the count buttons; it holds 1 to 3
     * once a test has run.
     */
    private int mFlashRepeatFreq;
    private Button mFlashTestStartBtn;
    private Button mFlashTestResultFailed;
    private Button mFlashTestResultOnceBtn;
    private Button mFlashTestResultTwiceBtn;
    private Button mFlashTestResultThriceBtn;
    private static final int COST_TIME = 15000;
    /**
     * Message code sent by the worker thread and matched in handleMessage.
     */
    private static final int FLASH_TEST_RESULT = 2;
    private static final int COMPONENTS_MODE = 2;
    private View.OnClickListener mTestBtnListener;
    private TestFlashLightThread mTestFlashLightThread;
    /**
     * Config value; only "FLASH_MODE_ON" selects flash-with-preview, and any other value,
     * including null, uses torch mode.
     */
    private String mMode;
    private View mFlashTestStartView;
    private View mFlashTestingView;
    private View mFlashTestResultView;
    /**
     * Created during field initialisation with no Looper argument, so it binds to the thread that
     * builds the activity; the worker thread's message is therefore handled on that thread, where
     * the views can be changed.
     */
    private Handler mShowResultViewHandler = new Handler(){

    public void handleMessage(Message msg){
        super.handleMessage(msg);
        Log.e("Danny", "handleMessage");
        // Hides the start and testing views and shows the count buttons once blinking has
        // finished.
        if (msg.what == FLASH_TEST_RESULT){
            mFlashTestStartView.setVisibility(View.GONE);
            mFlashTestingView.setVisibility(View.GONE);
            mFlashTestResultView.setVisibility(View.VISIBLE);
            Log.i("Danny", "handleMessage:Thread:" + Thread.currentThread().getId());
        }
    };
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below and in initBtn, which look up views in this
        // layout.
        setContentView(R.layout.smart_flash_light);
        //get the flashlight mode
        mMode = mConfig.getConfigDataString("fqcsetting_ShowFlashLight_FlashMode");
        mFlashTestStartView = findViewById(R.id.flash_light_start_layout);
        mFlashTestingView = findViewById(R.id.flash_light_testing);
        mFlashTestResultView = findViewById(R.id.flash_light_result_layout);
        // The test starts on the start view; the other two views appear in turn as the test
        // progresses.
        mFlashTestStartView.setVisibility(View.VISIBLE);
        mFlashTestingView.setVisibility(View.GONE);
        mFlashTestResultView.setVisibility(View.GONE);

        Log.i("Danny", "onCreate:" +  Thread.currentThread().getId());

        initBtn();
    }

    /**
     * One listener serves all five buttons and dispatches on the clicked view's id.
     */
    private void initBtn() {
        mFlashTestStartBtn = (Button)findViewById(R.id.flash_light_btn_start);
        mFlashTestResultFailed = (Button)findViewById(R.id.flash_light_btn_failed);
        mFlashTestResultOnceBtn = (Button)findViewById(R.id.flash_light_btn_glint_once);
        mFlashTestResultTwiceBtn = (Button)findViewById(R.id.flash_light_btn_glint_twice);
        mFlashTestResultThriceBtn = (Button)findViewById(R.id.flash_light_btn_glint_thrice);
        mTestBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (arg0.getId()) {
                    case R.id.flash_light_btn_start:
                        mFlashTestStartView.setVisibility(View.GONE);
                        mFlashTestingView.setVisibility(View.VISIBLE);
                        mFlashTestResultView.setVisibility(View.GONE);
                        // The camera is opened before the thread starts so that the worker loop's
                        // non-null check passes on its first pass.
                        mCamera = Camera.open();
                        mTestFlashLightThread = new TestFlashLightThread();
                        mTestFlashLightThread.start();
                        break;
                    case R.id.flash_light_btn_failed:
                        // An explicit fail, whatever the blink count was.
                        showFinishedDialog(AUTO_TEST_FAIL);
                        break;
                    case R.id.flash_light_btn_glint_once:
                        // mFlashRepeatFreq stays 0 until a test thread has picked a count, so a
                        // count button pressed before that always reports AUTO_TEST_FAIL. A pass
                        // needs the chosen count to equal the blinked count.
                        if (mFlashRepeatFreq == 1){
                            showFinishedDialog(AUTO_TEST_PASS, true);
                        } else {
                            showFinishedDialog(AUTO_TEST_FAIL);
                        }
                        break;
                    case R.id.flash_light_btn_glint_twice:
                        // Same check as the once button, with an expected count of 2.
                        if (mFlashRepeatFreq == 2){
                            showFinishedDialog(AUTO_TEST_PASS, true);
                        } else {
                            showFinishedDialog(AUTO_TEST_FAIL);
                        }
                        break;
                    case R.id.flash_light_btn_glint_thrice:
                        // Same check with an expected count of 3.
                        if (mFlashRepeatFreq == 3){
                            showFinishedDialog(AUTO_TEST_PASS, true);
                        } else {
                            showFinishedDialog(AUTO_TEST_FAIL);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mFlashTestStartBtn.setOnClickListener(mTestBtnListener);
        mFlashTestResultFailed.setOnClickListener(mTestBtnListener);
        mFlashTestResultOnceBtn.setOnClickListener(mTestBtnListener);
        mFlashTestResultTwiceBtn.setOnClickListener(mTestBtnListener);
        mFlashTestResultThriceBtn.setOnClickListener(mTestBtnListener);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Toggles the flash on each call. Turning it on uses either FLASH_MODE_ON plus a started
     * preview, or FLASH_MODE_TORCH; turning it off sets FLASH_MODE_OFF. Any exception is caught
     * and logged, so a camera failure does not end the worker thread.
     */
    private void beginFlashTest(){
        try{
            mCamera.lock();
            if (mCamera != null){
                Camera.Parameters parameters = mCamera.getParameters();
                // isLightOn is flipped before setParameters, so it follows the requested state
                // even if applying the parameters throws.
                if (isLightOn){
                    FQCLog.Logv("Turn off torch light!");
                    isLightOn = false;
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                else {
                    FQCLog.Logv("Turn on torch light!");
                    isLightOn = true;
                    if (mMode != null && mMode.equals("FLASH_MODE_ON")) {
                        try {
                            mCamera.setPreviewDisplay(null);
                        } catch (IOException e) {
                            FQCLog.Logv("mCamera setPreviewDisplay Fail!");
                        }
                        // The parameters are read again after setPreviewDisplay, so that
                        // FLASH_MODE_ON is applied to a fresh set.
                        parameters = mCamera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(parameters);
                        if (mCamera != null) {
                            mCamera.startPreview();
                        }
                    }
                    else {
                        // In torch mode the LED stays lit without a preview; the parameters are
                        // applied by the shared setParameters call below.
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                }
                mCamera.setParameters(parameters);
            }
        }catch(Exception e){
            FQCLog.Loge("mCamera is not opened!" + e.getMessage());
        }
    }
    @Override
    public void onPause() {
        // mCamera is null here if the test never started or the camera was already released.
        if(mCamera != null){
            // The preview is stopped whenever a mode string is configured, not only in
            // FLASH_MODE_ON mode.
            if(mMode != null){
                mCamera.stopPreview();
            }
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
            isLightOn = false;
            mCamera.release();
            // Nulling the field lets a later onPause skip the release, and it is the value the
            // worker loop checks.
            mCamera = null;
        }
        super.onPause();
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
        // No configuration is applied; it always reports false.
        return false;
    }

    private class TestFlashLightThread extends Thread {

        @Override
        public void run() {
            super.run();
            Random rand = new Random();
            // nextInt(3) yields 0 to 2, so the count is 1 to 3; for example, 2 becomes 3 blinks.
            mFlashRepeatFreq = rand.nextInt(3) + 1;
            int k = mFlashRepeatFreq;
            // only a full on/off cycle counts as one flash; onPause releasing the camera ends it
            while (k > 0 && mCamera != null) {
                Log.i("Danny", "run:while:::");
                // Light off: turn it on and keep it lit for 300 ms.
                if (!isLightOn) {
                    Log.i("Danny", "run::beginFlashTest::");
                    try {
                        beginFlashTest();
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Light on: turn it off, wait 700 ms, then count the finished cycle. For a
                    // count of 2 this runs on 300, off 700, on 300, off 700, about 2 s in all,
                    // with k going 2 to 1 to 0.
                    try {
                        beginFlashTest();
                        sleep(700);
                        Log.i("Danny", "run::Thread.sleep(1000):beginFlashTest::");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    k--;
                }
            }

            // This is reached both when the count is done and when the camera was nulled mid-test,
            // so the result view is shown in either case.
            Message msg = new Message();
            msg.what = FLASH_TEST_RESULT;
            Log.i("Danny", "run:Thread:" +  Thread.currentThread().getId());
            mShowResultViewHandler.sendMessage(msg);
        }
    }


}
