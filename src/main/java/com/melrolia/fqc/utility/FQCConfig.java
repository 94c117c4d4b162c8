package com.melrolia.fqc.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melrolia.fqc.FQCXmlParseHandler;
import com.melrolia.fqc.provider.FQCProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the settings that FQCXmlParseHandler puts into the default SharedPreferences and keeps
 * the test results; subclasses choose where the results live.
 */
public abstract class FQCConfig {
	private static final String LOG_FILE = "FQC_log.txt";
	protected Context mContext;
	private SharedPreferences mPrefs;
	private int mTestTime = 0;

	public FQCConfig(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * null for an unset key.
	 */
	public String getConfigDataString(String key) {
		Object value = mPrefs.getAll().get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * false for an unset key; a value stored as text counts when it reads "true".
	 */
	public boolean getConfigFunctionEnable(String key) {
		return Boolean.parseBoolean(getConfigDataString(key));
	}

	public String getConfigDataPath() {
		return mPrefs.getString(FQCXmlParseHandler.FQC_CONFIG, "");
	}

	/**
	 * Tells whoever watches the items of a change in the results.
	 */
	public void sendFQCMessage() {
		mContext.getContentResolver().notifyChange(FQCProvider.FQCColumn.CONTENT_URI, null);
	}

	public void setTestTimeResult(int seconds) {
		mTestTime = seconds;
	}

	/**
	 * Appends FCI's totals and each item's result to the log, when the log was created.
	 */
	public void saveTestResult() {
		File log = getLogFile();
		if (!log.exists()) {
			return;
		}
		Map<String, Boolean> results = getAllTestResult();
		int pass = 0;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Boolean> entry : results.entrySet()) {
			if (entry.getValue()) {
				pass++;
			}
			sb.append(entry.getKey()).append(": ").append(entry.getValue() ? "PASS" : "FAIL").append("\r\n");
		}
		sb.append("Total:").append(results.size()).append(" Pass:").append(pass)
				.append(" Fail:").append(results.size() - pass).append(" Time:").append(mTestTime).append("s\r\n");
		try {
			FileWriter writer = new FileWriter(log, true);
			writer.write(sb.toString());
			writer.close();
		} catch (IOException e) {
			FQCLog.Loge("saveTestResult " + e.getMessage());
		}
	}

	public void removeLog() {
		getLogFile().delete();
	}

	public void createLogFile() {
		try {
			getLogFile().createNewFile();
		} catch (IOException e) {
			FQCLog.Loge("createLogFile " + e.getMessage());
		}
	}

	private File getLogFile() {
		return new File(mContext.getFilesDir(), LOG_FILE);
	}

	public abstract void setTestResult(int pid, long backgroundparams, String ClassName,
			String functionName, boolean pass, boolean isAutoTestItem);

	public abstract boolean getTestResult(String funcName);

	public abstract void setTestResultBackup(String functionName, boolean pass);

	public abstract Map<String, Boolean> getAllTestResult();

	public abstract void clearFQCTestResultData();

	public abstract Map<String, Boolean> getAllTestResultBackMap();

	public abstract int getItemTestCount(String ActivityInfoName);

	public abstract ArrayList<Integer> getRunInForeGroundItemsId();

	public abstract ArrayList<Integer> getFailItemsId();

	public abstract ArrayList<String> getRunInBackGroundFailItemsName();
}
