/*
 * Runs a storage test for the factory test flow and reports pass or fail through
 * showFinishedDialog. On SDK 13 or lower with the BB2 option off, it writes a fixed string to
 * testFile.txt on external storage, checks that the file exists, then deletes it, moving through
 * these steps as delayed mHandle messages. On any other setup it broadcasts a request carrying the
 * configured path to a receiver in another package, and it takes the answer in mSDTestReceiver.
 * Media mount and unmount broadcasts restart the steps through TestAllowed or end the test through
 * TestDenied. Both receivers are registered in onResume and unregistered in onPause, so broadcasts
 * that arrive while the activity is paused are not seen.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.fqc.R;
import com.melrolia.fqc.activity.view.NoStorageView;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LogHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SDTestActivity extends BaseActivity {

    /**
     * Message codes for mHandle. A passing run chains WRITE, READ, DELETE and FINISH, and a
     * failure at any step posts FAILED instead.
     */
    private static final int SDCARD_WRITE = 1;
    private static final int SDCARD_READ = 2;
    private static final int SDCARD_DELETE = 3;
    private static final int SDCARD_FINISH = 4;
    private static final int SDCARD_FAILED = 5;
    /**
     * CHANGE_NOSD and CHANGE_SD are posted only by mReceiver when storage is unmounted or mounted.
     */
    private static final int SDCARD_CHANGE_NOSD  = 6;
    private static final int   SDCARD_CHANGE_SD  = 7;

    /**
     * 10 * 1000 = 10000, returned unchanged by getTestElapsedTime.
     */
    private static final int COST_TIME = 10 * 1000;
    private static final int COMPONENTS_MODE = 0;

    private  TextView sdcTestText;
    private  TextView tv;
    private  NoStorageView noStorage;

    /**
     * Set true by TestAllowed and false by TestDenied.
     */
    private  boolean bSDCardExist=true;
    public static final String TAG = "SDTestActivity";

    final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Removing any pending message before posting leaves at most one queued, so several
            // mount broadcasts within 100 ms lead to a single TestAllowed call.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                mHandle.removeMessages(SDCARD_CHANGE_SD);
                mHandle.sendEmptyMessageDelayed(SDCARD_CHANGE_SD, 100);
            }
            else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                mHandle.removeMessages(SDCARD_CHANGE_NOSD);
                mHandle.sendEmptyMessageDelayed(SDCARD_CHANGE_NOSD, 100);

            }

        }
    };
    
    // Receives the test result from the child module; true means the card is ready.
    final BroadcastReceiver mSDTestReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            FQCLog.Logv("1", "!!!android.intent.action.REQUEST_SDCARD_TEST_RESULT@@@ INTERNAL");
            // A broadcast without the extra defaults to true and is handled as a pass.
            boolean results = intent.getBooleanExtra("sdcard_test_result", true);
            if (results) {
                FQCLog.Logv("1", "mSDTestReceiver true");
                sdcTestText.setText(R.string.test_pass);
                // The pass text stays on screen for 1000 ms before the pass dialog is shown.
                mHandle.postDelayed(new Runnable() {
                    public void run() {
                        showFinishedDialog(AUTO_TEST_PASS, true);
                        // Log the automatic test pass.
                        LogHelper.i(TAG,
                                "!!!android.intent.action.REQUEST_SDCARD_TEST_RESULT@@@ INTERNAL AUTO_TEST_PASS By FQCChild");
                    }
                }, 1000);

            } else {
                FQCLog.Logv("1", "mSDTestReceiver false");
                showFinishedDialog(AUTO_TEST_FAIL);
            }
        }
    };
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * step below runs on that thread.
     */
    private Handler mHandle = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
            switch(msg.what)
            {  
                // On success the read step runs 200 ms later, and on failure FAILED is posted
                // after 100 ms. The same pattern repeats for the read and delete steps.
                case SDCARD_WRITE:
                    sdcTestText. setText(R.string.sdcard_message_write);
                    if(write_data()==false)
                    {
                        mHandle.removeMessages(SDCARD_FAILED);
                        mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100); 
                    }
                    else
                    {
                        mHandle.removeMessages(SDCARD_READ);
                        mHandle.sendEmptyMessageDelayed(SDCARD_READ, 200);
                    }
                    break;
                // Only the file's existence is checked here. Its contents are never compared with
                // the written string.
                case SDCARD_READ:
                    sdcTestText.setText(R.string.sdcard_message_read);
                    if(read_data()==false)
                    {
                        mHandle.removeMessages(SDCARD_FAILED);
                        mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100); 
                    }
                    else
                    {
                        mHandle.removeMessages(SDCARD_DELETE);
                        mHandle.sendEmptyMessageDelayed(SDCARD_DELETE, 200);
                    }
                    break;
                case SDCARD_DELETE:
                    sdcTestText.setText(R.string.sdcard_message_delete);
                    if(delete_data()==false)
                    {
                        mHandle.removeMessages(SDCARD_FAILED);
                        mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100); 
                    }
                    else
                    {
                        mHandle.removeMessages(SDCARD_FINISH);
                        mHandle.sendEmptyMessageDelayed(SDCARD_FINISH, 200);
                    }
                    break;
               // The pass is reached only after write, read and delete have each returned true.
               case SDCARD_FINISH:
                    sdcTestText.setText(R.string.test_pass);
                    showFinishedDialog(AUTO_TEST_PASS, true);
                    LogHelper
                            .i(TAG,
                                    "!!!android.intent.action.REQUEST_SDCARD_TEST_RESULT@@@ INTERNAL  SDCARD_FINISH AUTO_TEST_PASS By FQC");
                    break;
                case SDCARD_FAILED:
                    showFinishedDialog(AUTO_TEST_FAIL);
                    sdcTestText.setText(R.string.test_fail);
                    break;
                case SDCARD_CHANGE_NOSD:
                    TestDenied();
                    break;
                case SDCARD_CHANGE_SD:
                    TestAllowed();
                    break;
                    
                default:
                    break;
            }  
        }  
    };

    /**
     * Returns true only when the storage root is writable and both the write and the close
     * succeed. If the root is not writable it returns false with no toast. FileWriter without
     * append truncates any existing testFile.txt.
     */
    private boolean write_data()
    {
        final   String TESTSTRING="this is Test, Say Hello world";
        final   String TESTFILE = "testFile.txt";        
        File logFile;
        boolean bResult = false;
        try
        {
            File root = Environment.getExternalStorageDirectory();          
            if (root.canWrite())
            {
                logFile = new File(root, TESTFILE);
                FileWriter testFileWriter = new FileWriter(logFile);
                BufferedWriter out = new BufferedWriter(testFileWriter);
                // The finally block closes the writer even when write throws. The IOException then
                // reaches the outer catch, and bResult stays false.
                try {
                    out.write(TESTSTRING);
                } finally {
                    out.close();
                }
                bResult = true;
            }

        } catch (IOException e)
        {
            Toast.makeText(getApplicationContext(), "Could not write file " + e.getMessage(), 2000)
                    .show();
        }
        return bResult;
    }

    /**
     * The result is true when the test file existed and was deleted.
     */
    private boolean delete_data()
    {
        
        boolean bResult = false;
        try
        {
            // Builds the same path that write_data made with new File(root, TESTFILE), so the
            // names must stay in step.
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            File sdcardDir = new File(storageDirectory+"/testFile.txt");
            if (sdcardDir.exists())
            {
                bResult = sdcardDir.delete();
            }
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Could not delete file " + e.getMessage(), 2000)
                    .show();
        }
        
        return bResult;
    }

    /**
     * Returns true when testFile.txt exists under the external storage root. Any exception shows a
     * toast and returns false.
     */
    private boolean read_data()
    {
        
        boolean bResult = false;
        try
        {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            Log.i("read_data", "storageDirectory:  "
                    + storageDirectory);
            File sdcardDir = new File(storageDirectory+"/testFile.txt");

            if (sdcardDir.exists())
            {
                bResult = true;
            }
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Could not read file " + e.getMessage(), 2000)
                    .show();
        }
        
        return bResult;
    }

    
    /**
     * Swaps the text view back in, cancels a pending FAILED and starts the write step after 500
     * ms, so a card mounted after a denial gets a fresh run.
     */
    private void TestAllowed()
    {
        setContentView(sdcTestText);
        bSDCardExist=true;
        mHandle.removeMessages(SDCARD_FAILED);
        mHandle.sendEmptyMessageDelayed(SDCARD_WRITE, 500);
           
    }

    /**
     * Shows the no-storage view and reports failure 500 ms later.
     */
    private void TestDenied()
    {
        setContentView(noStorage);
        bSDCardExist=false;
        mHandle.removeMessages(SDCARD_FAILED);
        mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 500);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    
        // The text view is built in code rather than from a layout, so TestAllowed and the
        // delegated path can pass it straight to setContentView.
        sdcTestText = new TextView(this);
        sdcTestText.setTextAppearance(this, R.style.FQCText);
        FQCLog.Logv("1", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        boolean mIsBB2 = mConfig.getConfigFunctionEnable("fqcsetting_SDTestActivity_BB2SDCard");
        String sdcardPath = mConfig.getConfigDataString("fqcsetting_SDTestActivity_Path");
        // With no configured path, "/mnt/sdcard" is sent to the child receiver.
        if (TextUtils.isEmpty(sdcardPath)) {
            sdcardPath = "/mnt/sdcard";
        }
        // The in-process test runs only on SDK 13 or lower when the BB2 option is off. Any other
        // setup delegates to the child package.
        // An unmount while the test runs shows noStorage on every SDK.
        FQCLog.Logv("1", "noStorage = new NoStorageView(this)");
        noStorage = new NoStorageView(this);
        // HONEYCOMB_MR2 is API level 13. For example, SDK 13 with BB2 off runs the local test,
        // while SDK 14 sends the broadcast.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) && (!mIsBB2)) {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                TestAllowed();
            }
            else
            {
                TestDenied();
        }
        } else {
            setContentView(sdcTestText);
            sdcTestText.setText(R.string.sdcard_message_ready);
            FQCLog.Logv("1", "!!!Build.VERSION.SDK_INT > 13@@@ INTERNAL");
            // The explicit component delivers the request only to that receiver class.
            ComponentName sdTest = new ComponentName("com.melrolia.fqc.child",
                    "com.melrolia.fqc.child.ExtSDCardTestReceiver");
            Intent sdIntent = new Intent("android.intent.action.REQUEST_SDCARD_TEST");
            // The path is used only by the delegated test. The local test always uses
            // Environment.getExternalStorageDirectory().
            sdIntent.putExtra("ext_sdcard_path", sdcardPath);
            sdIntent.setComponent(sdTest);
            sendBroadcast(sdIntent);
        }
        
    }


	@Override
    protected void onPause() {
        // Mirrors the two registrations in onResume. Each receiver is registered once per resume
        // and unregistered once per pause.
        unregisterReceiver(mReceiver); 
        unregisterReceiver(mSDTestReceiver);
        super.onPause();
    }
	

	@Override
    protected void onResume() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // With a data scheme set, this filter matches only intents whose data uses file:, as media
        // broadcasts do. The result action is matched by intentFilter2, which has no scheme.
        intentFilter.addDataScheme("file");   
        intentFilter.addAction("android.intent.action.REQUEST_SDCARD_TEST_RESULT");
        registerReceiver(mReceiver, intentFilter);  
        IntentFilter intentFilter2 = new IntentFilter(
                "android.intent.action.REQUEST_SDCARD_TEST_RESULT");

        registerReceiver(mSDTestReceiver, intentFilter2);
        super.onResume();
	}


    @Override  
    protected void onDestroy() {  
        
        try
        {
            // Clearing all seven message codes stops any queued step from changing views or
            // showing a dialog after the activity is destroyed.
            if (mHandle != null)
            {  
                mHandle.removeMessages(SDCARD_WRITE);
                mHandle.removeMessages(SDCARD_READ);
                mHandle.removeMessages(SDCARD_DELETE);
                mHandle.removeMessages(SDCARD_FINISH);
                mHandle.removeMessages(SDCARD_FAILED);	
                mHandle.removeMessages(SDCARD_CHANGE_NOSD);
                mHandle.removeMessages(SDCARD_CHANGE_SD);
            }
        } catch (Exception e)
        {
            
        }
        super.onDestroy();  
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


    /**
     * Returns false whatever confirmedKey is.
     */
    @Override
    protected boolean setParamsByConfig(boolean confirmedKey) {
        return false;
    }

}
