/*
 * Runs a fingerprint-sensor self test as a factory test item and reports the outcome through the
 * base activity's dialogs. onCreate obtains the sensor manager from the "fpmanager" system
 * service. onResume hands the configured bad-block value and count to an AsyncTask, which calls
 * selfTestDetail off the main thread. onPostExecute turns the integer result into a pass or a
 * fail. Depending on the ImageManualTest and ShowFailFingerImage flags loaded by
 * setParamsByConfig, the outcome either leads to a dialog or starts a live preview loop on
 * mHandler, which onPause stops before disconnecting the manager.
 */
package com.melrolia.fqc.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FihFingerManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.fqc.FQCParamsByConfigHelper;
import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;

public class ShowFingerPrint extends BaseActivity {
    private static final String TAG = "FQC/ShowFingerPrint";
    private static final int COMPONENTS_MODE = 1;

    /**
     * Returned by getTestElapsedTime; 100 * 1000 gives 100000.
     */
    private static int COST_TIME = 100*1000;
    private static ImageView mFingerView;
    private FihFingerManager fp_mgr;
    private Button mLeft;
    private Button mRight;
    private static TextView mStatus;
    private static TextView mIdentifyStatus;
    
    private ProgressDialog pDialog;
    private Integer[] Cmd;
    /**
     * Self-test arguments, 0 by default and replaced from the config in setParamsByConfig;
     * onResume passes them in this order.
     */
    private int badBlkVal = 0;
    private int badBlkNum = 0;
    /**
     * When true, a passing self test opens the live preview instead of sending the delayed finish
     * message; ShowFailFingerImage does the same for a failing one.
     */
    private Boolean ImageManualTest = false;
    private Boolean ShowFailFingerImage = false;

    /**
     * Fetches one preview frame from the manager and reposts itself 100 ms later, so it repeats
     * until onPause removes it from mHandler.
     */
    private Runnable mUpdateTask = new Runnable( ) {

        public void run() {
            FQCLog.Logv("getPreviewImage()");
            mFingerView.setImageBitmap(fp_mgr.getPreviewImage());
            mHandler.postDelayed(mUpdateTask, 100);
        }
    } ;
    /**
     * Handles message 1 and also carries the preview loop, so a later pass still reaches it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Message 1 is sent after a passing self test
            if (msg.what == 1) {
                // Sent 3 s after a pass, and only when ImageManualTest is false.
                showFinishedDialog(AUTO_TEST_PASS, true);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceHelper.getResource("fingerprint"));

        mFingerView = (ImageView) findViewById(R.id.finger_view);
        mFingerView.setScaleType(ScaleType.FIT_CENTER);
        mFingerView.setVisibility(View.INVISIBLE);

        mStatus = (TextView) findViewById(R.id.finger_status);
        mIdentifyStatus = (TextView) findViewById(R.id.identify_status);

     
        // A missing framework class surfaces as NoClassDefFoundError, which is an Error and not an
        // Exception, hence the separate catch; both paths leave fp_mgr null, so onResume and
        // onPause skip the sensor.
        try {
             fp_mgr = (FihFingerManager)getSystemService("fpmanager");
        } catch (NoClassDefFoundError err){
            Toast toast = Toast.makeText(this, "No Fingerprint Sensor or Fingerprint Framework.", Toast.LENGTH_LONG);
            toast.show();
            Bundle bundle = new Bundle();
            bundle.putInt("markBtnY", AUTO_TEST_PASS);
            this.configDialog(AUTO_TEST_FAIL, bundle);
            fp_mgr = null;
        } catch (Exception e){
            fp_mgr = null;
            Toast toast = Toast.makeText(this, "No Fingerprint Sensor or Fingerprint Framework.", Toast.LENGTH_LONG);
            toast.show();
            Bundle bundle = new Bundle();
            bundle.putInt("markBtnY", AUTO_TEST_PASS);
            this.configDialog(AUTO_TEST_FAIL, bundle);
        }
    }
    
    @Override
    public int getTestMode() {
        Log.i(TAG, " getTestMode()");
        return COMPONENTS_MODE;
    }

    @Override
    public int getTestElapsedTime() {
        return COST_TIME;
    }
    
    @Override
    protected void onPause() {
        // The loop is removed before the disconnect, and both run on the main thread, so no frame
        // request follows the disconnect.
        mHandler.removeCallbacks(mUpdateTask);
        if (fp_mgr != null) {
            fp_mgr.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built from the current field values on every resume; the order matches arg0[0] and
        // arg0[1] in doInBackground.
        Integer Cmd[] = new Integer[] { badBlkVal, badBlkNum };
        FQCLog.Logv("badBlkVal="+badBlkVal+ "badBlkNum="+ badBlkNum + "ImageManualTest=" + ImageManualTest );
        if (fp_mgr != null){
            try{
                 // A new task is made per resume because an AsyncTask instance can run only once,
                 // so the self test repeats each time the activity comes back.
                 new SelfTestTask().execute(Cmd);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
       
    }

    private class SelfTestTask extends
            AsyncTask<Integer, String, Integer> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while selfTestDetail is still running;
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(ShowFingerPrint.this);
            pDialog.setMessage(ShowFingerPrint.this.getResources().getString(R.string.Auto_testing));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            pDialog.dismiss();
            FQCLog.Logv("selfTest:"+result);
            // Zero is the only passing code; any other value, including the -1 set when
            // doInBackground catches an exception, is shown as Fail_Error_Code= followed by the
            // value, e.g. Fail_Error_Code=-1.
            if(result == 0){
                mIdentifyStatus.setText("Pass");
                FQCLog.Logv("result:"+result);
                if (ImageManualTest == true)
                {
                     mFingerView.setVisibility(View.VISIBLE);
                     // Posted on the main thread's mHandler; onPause removes it through this field.
                     mHandler.postDelayed(mUpdateTask, 100);
                }else{
                    mHandler.sendEmptyMessageDelayed(1, 3*1000);
                }
                  
            }else{
                mIdentifyStatus.setText("Fail_Error_Code="+result);
                FQCLog.Logv("result:"+result);
                
                // With ShowFailFingerImage set, a failure shows the preview loop instead of the
                // fail toast and dialog.
                if ( ShowFailFingerImage  == true)
                {
                     mFingerView.setVisibility(View.VISIBLE);
                     mHandler.postDelayed(mUpdateTask, 100);
                }else{
                    Toast toast = Toast.makeText(ShowFingerPrint.this, "Fail_Error_Code="+result, Toast.LENGTH_LONG);
                    toast.show();
                    Bundle bundle = new Bundle();
                    bundle.putInt("markBtnY", AUTO_TEST_PASS);
                    ShowFingerPrint.this.configDialog(AUTO_TEST_FAIL, bundle);
                }

            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
           
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            // Runs on a worker thread; the value returned here reaches onPostExecute on the main
            // thread.
            int result = 0;
            try {
                FQCLog.Logv("SelfTestDetail_SATRT_BadBlkVal=" + arg0[0]
                        + "_BadBlkNum=" + arg0[1]);
                result = fp_mgr.selfTestDetail(arg0[0], arg0[1]);
                FQCLog.Logv("selfTest_END");
            } catch (Exception e) {
                FQCLog.Logv("SelfTestTask FAIL="+e.toString());
                e.printStackTrace();
                // a self test that could not run is no pass
                result = -1;
            }
            return result;
           
        }
    }
    
    @Override
    protected boolean setParamsByConfig(boolean Activate){

        boolean setParamsByConfigSuccess;
        // Parameter keys are looked up under this prefix through the base class's helper factory.
        String TestItemConfigPrefix="ShowFingerPrint";
        FQCParamsByConfigHelper mFQCParamsByConfigHelper = super.ParamsByConfigHelperFactory(this, TestItemConfigPrefix, mConfig);
        
        try {
            // Each key is passed with the current field value, and the result is cast to that
            // value's boxed type, so a value of another type throws ClassCastException and lands
            // in the catch below.
            badBlkVal = (Integer)mFQCParamsByConfigHelper.getParamValue(badBlkVal, "BadBlkVal", true);
            badBlkNum = (Integer)mFQCParamsByConfigHelper.getParamValue(badBlkNum, "BadBlkNum", true);
            ImageManualTest = (Boolean)mFQCParamsByConfigHelper.getParamValue(ImageManualTest, "ImageManualTest", true);
            ShowFailFingerImage = (Boolean)mFQCParamsByConfigHelper.getParamValue(ShowFailFingerImage, "ShowFailFingerImage", true);
             setParamsByConfigSuccess = true;
             FQCLog.Logv("setParamsByConfig() SUCCESS");                   

        } catch(Exception e){
             // On any failure the bad-block values and ImageManualTest fall back to 0, 0 and
             // false, while ShowFailFingerImage keeps whatever it held.
             badBlkVal = 0;
             badBlkNum = 0;
             ImageManualTest = false;
             setParamsByConfigSuccess = false; 
             FQCLog.Logv("setParamsByConfig() FAILED Exception=" + e);
        }  
        
      return  setParamsByConfigSuccess;
  }    
}
