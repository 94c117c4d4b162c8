/*
 * Turns on the camera flash as a short factory test item and turns it off again when the activity
 * pauses. onCreate shows an instruction text and reads the configured flash mode. onResume opens
 * the camera, logs its supported flash modes and applies either FLASH_MODE_ON with a started
 * preview or torch mode. onPause switches the flash off and releases the camera.
 */
package com.melrolia.fqc.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ShowFlashLight extends BaseActivity {
    /**
     * Reported by getTestElapsedTime: 3 * 1000 gives 3000.
     */
    private static final int COST_TIME = 3 * 1000;
    private static final int COMPONENTS_MODE = 1;
    private TextView testText;
    private Camera mCamera;
    /**
     * Read from the key fqcsetting_ShowFlashLight_FlashMode; only the exact string FLASH_MODE_ON
     * selects the flash-on path, and anything else, including null, selects torch.
     */
    private String mMode;

    /**
     * Cleared in onPause whenever a camera was held, so a normal resume takes the turn-on branch.
     */
    private boolean isLightOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testText = new TextView(this);
        testText.setText(R.string.flight_turn_on);
        testText.setTextAppearance(this, R.style.FQCText);
        setContentView(testText);

        mMode = mConfig.getConfigDataString("fqcsetting_ShowFlashLight_FlashMode");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Any failure while opening or configuring the camera is only logged, leaving the text on
        // screen with no light.
        try {
            mCamera = Camera.open();
            mCamera.lock();
            
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                // Only logged; the chosen mode is applied whether or not this list contains it.
                List <String> FlashModeList =  mCamera.getParameters().getSupportedFlashModes();
                if (FlashModeList != null) {
                    Iterator<String> FlashModeIter = FlashModeList.iterator();
                    while(FlashModeIter.hasNext()) {
                        String thisFlashMode=FlashModeIter.next();
                        FQCLog.Logv("getSupportedFlashModes="+thisFlashMode);
                    }
                }
                if (isLightOn) {
                    FQCLog.Logv("Turn off torch light!");
                    isLightOn = false;
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    FQCLog.Logv("Turn on torch light!");
                    isLightOn = true;
                if (mMode!=null && mMode.equals("FLASH_MODE_ON") ) {
                    FQCLog.Logv("Turn on torch light!2 mMode="+mMode);
                    try {
                        // Detaches any preview surface before the preview is started for the
                        // flash.
                        mCamera.setPreviewDisplay(null);
                    } catch (IOException ex) {
                        FQCLog.Logv("mCamera setPreviewDisplay Fail!");
                    }
                    // Re-read so the mode is set on the camera's parameters as they stand after
                    // setPreviewDisplay.
                    params = mCamera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    mCamera.setParameters(params);
                    if (mCamera != null) {
                        mCamera.startPreview();
                        FQCLog.Logv("Turn on torch light!2 mMode="+mMode);
                    }
                } else {
                    FQCLog.Logv("Turn on torch light!1 mMode="+mMode);
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(params);
                    mCamera.startPreview();
                }
                }
                // Re-applies params after either branch; for the turn-off branch this is the only
                // place FLASH_MODE_OFF reaches the camera.
                mCamera.setParameters(params);
            }
        } catch (Exception ex) {
            FQCLog.Loge("mCamera is not opened!"+ex.getMessage());
        }
    }

    @Override
    public void onPause() {
        // Null when onResume never got a camera.
        if (mCamera != null) {
            if (mMode!=null) {
                mCamera.stopPreview();
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isLightOn = false;
            // Releasing lets other users open the camera, and nulling the field keeps a later
            // onPause from touching the released object.
            mCamera.release();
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
    protected boolean setParamsByConfig(boolean Activate){
      // Always false; the only setting this test uses is read straight from mConfig in onCreate.
      return false;
    }
    
    
}
