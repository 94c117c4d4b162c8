/*
 * Stores FQC test results in the items table through FQCProvider's SQLite helper, and keeps a
 * second copy of each pass flag in a private SharedPreferences file. setTestResult is the write
 * path: it updates the row found by the item's US name, or inserts one. The map, id and name
 * readers all run through query, so their results come back in ascending _ID order.
 * setTestResultBackup writes the second store and notifies observers of the content URI, and
 * clearFQCTestResultData empties both stores together.
 */
package com.melrolia.fqc.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrolia.fqc.provider.FQCProvider;
import com.melrolia.fqc.provider.FQCProvider.FQCColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the results in FQCProvider's items table, one row per item name.
 */
public class DataBaseConfig extends FQCConfig {
	/**
	 * Every method asks this helper for a readable or writable database on each call instead of
	 * keeping one open.
	 */
	private FQCProvider.FQCSQLiteHelper mHelper;
	/**
	 * Holds its own preferences file that maps a function name to its last pass flag, kept apart
	 * from the default preferences that FQCConfig reads.
	 */
	private SharedPreferences mPrefsResultBackup;

	public DataBaseConfig(Context context) {
		super(context);
		mHelper = new FQCProvider.FQCSQLiteHelper(mContext);
		mPrefsResultBackup = mContext.getSharedPreferences("fqc_test_result_backup", Context.MODE_PRIVATE);
	}

	/**
	 * pid 0 marks the start of a run of the item: its count goes up. Any other pid records the
	 * outcome of the run under way.
	 */
	@Override
	public void setTestResult(int pid, long backgroundparams, String ClassName,
			String functionName, boolean pass, boolean isAutoTestItem) {
		FQCLog.Logv("setTestResult: " + ClassName + " pass=" + pass);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FQCColumn.COLUMN_NAME_SYSTEM_NAME, functionName);
		values.put(FQCColumn.COLUMN_NAME_TEST_TIME, backgroundparams);
		values.put(FQCColumn.COLUMN_NAME_IS_SUCCESS, pass);
		values.put(FQCColumn.COLUMN_NAME_IS_AUTOTEST, isAutoTestItem);
		// Finds the row by US name, so repeated calls for one item keep updating a single row.
		// Example: a stored count of 2 becomes 3 for pid 0 and stays 2 for pid 5, while a first
		// call inserts 1 whatever the pid.
		Cursor c = db.query(FQCColumn.TABLE_NAME, new String[] { FQCColumn._ID, FQCColumn.COLUMN_NAME_TEST_TIMES },
				FQCColumn.COLUMN_NAME_TESTITEM_US_NAME + "=?", new String[] { ClassName }, null, null, null);
		if (c.moveToFirst()) {
			values.put(FQCColumn.COLUMN_NAME_TEST_TIMES, c.getInt(1) + (pid == 0 ? 1 : 0));
			db.update(FQCColumn.TABLE_NAME, values, FQCColumn._ID + "=?", new String[] { c.getString(0) });
		} else {
			values.put(FQCColumn.COLUMN_NAME_TESTITEM_US_NAME, ClassName);
			values.put(FQCColumn.COLUMN_NAME_TEST_TIMES, 1);
			db.insert(FQCColumn.TABLE_NAME, null, values);
		}
		// Closed only after the update, because the row id passed to it is read from this cursor.
		c.close();
	}

	@Override
	public boolean getTestResult(String funcName) {
		// The map's keys are US names, so funcName has to match that column; an unknown name gives
		// false rather than null.
		Boolean result = getAllTestResult().get(funcName);
		return result != null && result;
	}

	@Override
	public void setTestResultBackup(String functionName, boolean pass) {
		// commit writes synchronously, so observers notified on the next line already see the new
		// flag.
		mPrefsResultBackup.edit().putBoolean(functionName, pass).commit();
		sendFQCMessage();
	}

	@Override
	public Map<String, Boolean> getAllTestResult() {
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		Cursor c = query(new String[] { FQCColumn.COLUMN_NAME_TESTITEM_US_NAME, FQCColumn.COLUMN_NAME_IS_SUCCESS }, null);
		while (c.moveToNext()) {
			// A boolean put through ContentValues is stored as 1 or 0, so 1 reads as pass. The
			// LinkedHashMap keeps the _ID order from query, and a repeated name would keep the
			// later row's flag.
			map.put(c.getString(0), c.getInt(1) == 1);
		}
		c.close();
		return map;
	}

	@Override
	public void clearFQCTestResultData() {
		mHelper.getWritableDatabase().delete(FQCColumn.TABLE_NAME, null, null);
		mPrefsResultBackup.edit().clear().commit();
	}

	@Override
	public Map<String, Boolean> getAllTestResultBackMap() {
		return (Map<String, Boolean>) mPrefsResultBackup.getAll();
	}

	@Override
	public int getItemTestCount(String ActivityInfoName) {
		// Matches the system-name column, which setTestResult fills from functionName, not the US
		// name that the other lookups use. With no row the count is 0.
		Cursor c = mHelper.getReadableDatabase().query(FQCColumn.TABLE_NAME,
				new String[] { FQCColumn.COLUMN_NAME_TEST_TIMES }, FQCColumn.COLUMN_NAME_SYSTEM_NAME + "=?",
				new String[] { ActivityInfoName }, null, null, null);
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	@Override
	public ArrayList<Integer> getRunInForeGroundItemsId() {
		return getIds(FQCColumn.COLUMN_NAME_IS_AUTOTEST + "=0");
	}

	@Override
	public ArrayList<Integer> getFailItemsId() {
		return getIds(FQCColumn.COLUMN_NAME_IS_SUCCESS + "=0");
	}

	@Override
	public ArrayList<String> getRunInBackGroundFailItemsName() {
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = query(new String[] { FQCColumn.COLUMN_NAME_TESTITEM_US_NAME },
				FQCColumn.COLUMN_NAME_IS_AUTOTEST + "=1 AND " + FQCColumn.COLUMN_NAME_IS_SUCCESS + "=0");
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	private ArrayList<Integer> getIds(String selection) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = query(new String[] { FQCColumn._ID }, selection);
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		return ids;
	}

	private Cursor query(String[] columns, String selection) {
		// Takes no selection arguments, so callers pass a finished condition.
		return mHelper.getReadableDatabase().query(FQCColumn.TABLE_NAME, columns, selection, null, null, null,
				FQCColumn._ID);
	}
}
