/*
 * Reads one test's tunable parameter from FQCConfig and picks the lookup by the runtime type of a
 * supplied default. A Boolean goes through getConfigFunctionEnable, an Integer parses
 * getConfigDataString, and a String returns getConfigDataString as is. Keys are built as
 * fqcsetting + "_" + prefix + "_" + path, so prefix ALS and path Threshold read
 * fqcsetting_ALS_Threshold. Any exception leaves the default in place.
 */
package com.melrolia.fqc;

import android.content.Context;

import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;

public class FQCParamsByConfigHelper
{
    private Context mContext;
    private String ConfigPrefix;
    private FQCConfig mConfig;
    public FQCParamsByConfigHelper(Context _context, String _ConfigPrefix, FQCConfig _Config)
    {
        mContext = _context;
        ConfigPrefix = "_"+_ConfigPrefix+"_";
        mConfig = _Config;
    }
    
    /**
     * ParamObject is both the default and the type selector. A null, or another type such as Long,
     * skips every branch and is returned unchanged.
     */
    public<T> T getParamValue(Object ParamObject, String ConfigPath, boolean Active)
    {
    	
        FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): DEBUG INPUT ParamObject="+ParamObject);
        try
        {
            if ( ParamObject instanceof Boolean )
            {
            	FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): instanceof Boolean");
            	ParamObject = Boolean.valueOf(mConfig.getConfigFunctionEnable("fqcsetting"+ConfigPrefix+ConfigPath));
            		
            }
            else if ( ParamObject instanceof Integer )
            {
            	FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): instanceof Integer");
                FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): DEBUG Example String="+mConfig.getConfigDataString("fqcsetting_ShowALS_Threshold"));
                FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): DEBUG String="+mConfig.getConfigDataString("fqcsetting"+ConfigPrefix+ConfigPath));
                // Integer.valueOf throws NumberFormatException for a null or non-numeric string,
                // and the catch below then returns the Integer default.
                ParamObject = Integer.valueOf(mConfig.getConfigDataString("fqcsetting"+ConfigPrefix+ConfigPath));
            }
            else if ( ParamObject instanceof String )
            {
            	FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): instanceof String");
            	ParamObject = mConfig.getConfigDataString("fqcsetting"+ConfigPrefix+ConfigPath);
            }
            
            FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): "+"_ConfigPrefix="+ConfigPrefix+" ConfigPath="+ConfigPath+" Param="+ParamObject);
        }
        catch (Exception e)
        {
            //as default value for failure case
            FQCLog.Logv("FQCParamsByConfigHelper.getParamValue(): FAILED "+" _ConfigPrefix="+ConfigPrefix+" ConfigPath="+ConfigPath+" Exception="+e);
        }
        // This cast is unchecked, and T is inferred at the call site. A caller that expects a type
        // other than the default's gets a ClassCastException at its own assignment, not here.
        return (T)ParamObject;
    }
}
