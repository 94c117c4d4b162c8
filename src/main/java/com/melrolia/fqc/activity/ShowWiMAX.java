/*
 * Shows a hint text and immediately launches a separate diagnostic activity, named by explicit
 * package and class. Non-empty config values can override that package and class. The test reports
 * a fixed 20000 elapsed time and mode 1.
 */
package com.melrolia.fqc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

public class ShowWiMAX extends BaseActivity { 


    private static final int COMPONENTS_MODE = 1; 

    private static final int COST_TIME = 20000;

    private String mPackageName = "com.melrolia.wimaxdiag"; 
    private String mClassName = "com.melrolia.wimaxdiag.WimaxDiagMain";
    
    private TextView testText;

    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 

        testText = new TextView(this);
        testText.setText("Press Back Key to leave the test");
        testText.setTextAppearance(this, R.style.FQCText);
        setContentView(testText); 

        // A null or empty config value keeps the built-in default name. The overrides are read
        // before the launch, so they take effect on the first start.
        String packageName = mConfig.getConfigDataString("fqcsetting_ShowWiMAX_PackageName");
        String className = mConfig.getConfigDataString("fqcsetting_ShowWiMAX_ClassName");
        
        if (packageName != null && packageName.length() != 0) {
            mPackageName = packageName;
            FQCLog.Logv("ShowWiMAX mPackageName replace:" + mPackageName);
        }
        
        if (className != null && className.length() != 0) {
            mClassName = className;
            FQCLog.Logv("ShowWiMAX mClassName replace:" + mClassName);    
        }
        
        LauncherWimaxDiag(); 
    } 

    private void LauncherWimaxDiag(){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setClassName(mPackageName, mClassName);
            // The target is started as a new task. If the launch fails, for example because no
            // such activity exists, the error is only logged and the hint screen stays.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                startActivity(i);
            }catch(Exception e){
                FQCLog.Loge("ShowWiMAX Exception" + e.getMessage());
            }
    } 

    /**
     * Fixed at 20000; no config key changes it.
     */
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
}
