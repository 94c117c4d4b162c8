/*
 * Stores FQC pass/fail results as booleans keyed by function name in two private SharedPreferences
 * files, fqc_test_result and fqc_test_result_backup. setTestResult writes only the main file and
 * ignores its other arguments. setTestResultBackup writes the backup file, then calls the parent's
 * sendFQCMessage. The count and id-list queries return 0 or null.
 */
package com.melrolia.fqc.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SharedPreferenceConfig extends FQCConfig{
	private Context mContext;
	private SharedPreferences mPrefsResult;
	private SharedPreferences mPrefsResult_backup;
	public SharedPreferenceConfig(Context context) {
		super(context);
		mContext = context;
		mPrefsResult = mContext.getApplicationContext().getSharedPreferences("fqc_test_result", Context.MODE_PRIVATE);
		mPrefsResult_backup = mContext.getApplicationContext().getSharedPreferences("fqc_test_result_backup", Context.MODE_PRIVATE);
	}

	@Override
	public void setTestResult(int pid, long backgroundparams, String ClassName,
			String functionName, boolean pass,boolean isAutoTestItem) {
		FQCLog.Logv("setTestResult: functionName="+functionName+"pass="+pass);
		SharedPreferences.Editor prefsEditResult = mPrefsResult.edit();
		prefsEditResult.putBoolean(functionName, pass);
		// commit writes synchronously. The clear that follows only queues a clear on this editor
		// that is never committed, so stored results are kept.
		prefsEditResult.commit();
		prefsEditResult.clear();
	}
	
	@Override
	public boolean getTestResult(String funcName) {
		// A missing key reads as false, so an item with no result looks the same as a failed one.
		return mPrefsResult.getBoolean(funcName, false);
	}

	@Override
	public void setTestResultBackup(String functionName, boolean pass) {
		SharedPreferences.Editor prefsEditResult_backup = mPrefsResult_backup.edit();
		prefsEditResult_backup.putBoolean(functionName, pass);
		prefsEditResult_backup.commit();
		prefsEditResult_backup.clear();
		super.sendFQCMessage();
	}
	
	@Override
	public Map<String, Boolean> getAllTestResult() {
		// The cast is unchecked; a non-Boolean value in the file would only fail with
		// ClassCastException when an entry is read as Boolean.
		return (Map<String, Boolean>) mPrefsResult.getAll();
	}
	
	@Override
	public void clearFQCTestResultData() {
		SharedPreferences.Editor prefsEditResult = mPrefsResult.edit();
		// Empties only the main result file; the backup file is left untouched.
		prefsEditResult.clear();
		prefsEditResult.commit();
	}

	@Override
	public Map<String, Boolean> getAllTestResultBackMap() {
		return (Map<String, Boolean>) mPrefsResult_backup.getAll();
	}

	@Override
	public int getItemTestCount(String ActivityInfoName) {
		 return 0;
	}

	@Override
	public ArrayList<Integer> getRunInForeGroundItemsId() {		
		return null;
	}

	@Override
	public ArrayList<Integer> getFailItemsId() {
		return null;
	}

	@Override
	public ArrayList<String> getRunInBackGroundFailItemsName() {
		return null;
	}
}
