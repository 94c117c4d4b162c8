/*
 * Shows the final result screen after a test run, taking the elapsed time, debug and OQC flags,
 * retest count and GPS details from the launching intent. Because mConfig is built as a
 * DataBaseConfig, onCreate takes the database branch. That branch queries the provider for item
 * rows, saves the results and fills the counters, while a list adapter reads each row straight
 * from the shared cursor. The other branch builds a table of rows from the config map instead.
 * Back presses work in two steps: the first hides the banner or hands failed item ids back for a
 * retest, and later presses open a result dialog whose choice decides whether to quit.
 */
package com.melrolia.fqc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.activity.view.FCIView;
import com.melrolia.fqc.baseActivity.TestMode;
import com.melrolia.fqc.provider.FQCProvider;
import com.melrolia.fqc.utility.DataBaseConfig;
import com.melrolia.fqc.utility.FQCConfig;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;
import com.melrolia.fqc.utility.MarkPowerKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class FCI extends Activity {

	/**
	 * Result code used for a final exit, either a back press in debug mode or the dialog reporting
	 * AUTO_TEST_PASS.
	 */
	public static final int RESULT_QUIT = 111;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIGSHOW = 1;

	/**
	 * Set by the first non-debug back press, so every later press opens the result dialog.
	 */
	private boolean mIsFirst = false;
	private boolean mIsDebugMode = false;
	private boolean mIsOQCMode = false;
	/**
	 * Result code returned together with the FAILITEM id list when failed items should be tested
	 * again.
	 */
	public static final int RESULT_FINALTEST = 222;
	/**
	 * Starts true and is cleared by the first failing entry; nothing sets it back to true.
	 */
	private boolean mAllPass = true;
	private FCIView mFCIView;
	private int mTotalTime = 0;
	/**
	 * In the database path getPassCount sets this. In the shared-preference path getResultView
	 * increments it once per row, so it must still be zero when the rows are added.
	 */
	private int mPassNumber;
	private int mFailNumber;
	private FQCConfig mConfig;
	private TestResultAdapter mAdapter;
	private boolean mIsDataBaseConfig = false;
	private Context mContext = null;
	/**
	 * Owned by this activity and closed in onDestroy; the adapter reads it by position for every
	 * row.
	 */
	private Cursor mCursor = null;
	HashMap<String, String> mGPS;
	private TextView mGPSInfo ;
	private ListView mListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		mConfig = new DataBaseConfig(this);
		mIsDataBaseConfig = (mConfig instanceof DataBaseConfig);

		mIsDebugMode = getIntent().getBooleanExtra("debugmode", false);
		mIsOQCMode = getIntent().getBooleanExtra("oqcmode", false);

		// Converts milliseconds to whole seconds, so 125000 gives 125. The cast applies to the
		// long value before the division.
		mTotalTime = (int) getIntent().getLongExtra("testTime", 0) / 1000;
		// Null when the extra is absent, and initView then hides the GPS text.
		mGPS=(HashMap<String, String>) getIntent().getSerializableExtra("GPSInfo");
		mConfig.setTestTimeResult(mTotalTime);

		if (mIsDataBaseConfig) {
			onCreateForDataBaseConfig();
		} else {
			onCreateForSharedPreference();
		}
	}

	private void onCreateForDataBaseConfig() {
		setContentView(LayoutResourceHelper.getResource("testresult"));

		mContext = this;
		// init data
		mCursor = getFQCItemsCursor();

		FQCLog.Logv("mCursor.count=" + mCursor.getCount());
		// save result data
		mConfig.saveTestResult();

		// init view
		initView();

	}

	private Cursor getFQCItemsCursor() {
		return mContext.getContentResolver().query(FQCProvider.FQCColumn.CONTENT_URI,
				FQCProvider.COLUMN_PROJECTION, null, null, null);
	}

	private void initView() {
		mGPSInfo = (TextView)findViewById(R.id.gpsinfo) ;
		mListView = (ListView) findViewById(R.id.test);
		mAdapter = new TestResultAdapter(mContext);

		mFCIView = (FCIView) findViewById(R.id.fciview);
		// The banner starts as pass. The loop below switches it to fail at most once, since the
		// mAllPass check skips every later failing entry.
		mFCIView.setTestPass(mAllPass, mTotalTime);
		Map<String, Boolean> map = mConfig.getAllTestResult();
		for (Entry<String, Boolean> entry : map.entrySet()) {
			if (mAllPass && !entry.getValue().booleanValue()) {// fail item
				mAllPass = false;
				mFCIView.setTestPass(mAllPass, mTotalTime);
				mFCIView.invalidate();
			}
		}
		if (mIsDebugMode) {
			mFCIView.setVisibility(View.GONE);
		}
		
		// Run counters come from system properties and default to 0 when unset; the total line
		// shows their sum.
		int ManualRunCount = SystemProperties.getInt("persist.sys.ManualRunCount", 0);
		int AutoRunCount = SystemProperties.getInt("persist.sys.AutoRunCount", 0);
		
		TextView mround = (TextView) findViewById(R.id.mround);
		mround.setText(getString(R.string.fci_mcount) + ":"
				+ String.valueOf(ManualRunCount));
		
		TextView around = (TextView) findViewById(R.id.around);
		around.setText(getString(R.string.fci_acount) + ":"
				+ String.valueOf(AutoRunCount));
		
		TextView total_round = (TextView) findViewById(R.id.total_round);
		total_round.setText(getString(R.string.fci_Total_acount) + ":"
				+ String.valueOf(AutoRunCount+ManualRunCount));

		TextView total = (TextView) findViewById(R.id.total);
		// Totals come from the config map, and fail is derived as size minus pass: 10 entries with
		// 8 true give pass 8 and fail 2.
		total.setText(getString(R.string.fci_total) + ":" + map.size());

		TextView pass = (TextView) findViewById(R.id.pass);
		mPassNumber = this.getPassCount(map);
		pass.setText(getString(R.string.fci_pass) + ":" + mPassNumber);

		TextView fail = (TextView) findViewById(R.id.fail);
		mFailNumber = map.size() - mPassNumber;
		fail.setText(getString(R.string.fci_fail) + ":" + mFailNumber);
		mListView.setAdapter(mAdapter);
		// Each GPS entry is appended as a tab, key, tab and value after the "GPS:" label, in
		// HashMap iteration order.
		if(mGPS != null){
			mGPSInfo.setText("GPS:");
			for (Entry<String, String> entry : mGPS.entrySet()) {
				mGPSInfo.append("\t"+entry.getKey()+"\t"+entry.getValue());
			}
		}else{
			mGPSInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts entries whose value is true; each value is unboxed, so a null value would throw.
	 */
	private int getPassCount(Map<String, Boolean> map) {
		int count = 0;
		for (Entry<String, Boolean> entry : map.entrySet()) {
			if (entry.getValue().booleanValue()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Builds one table row per config entry. The pass and fail counts are not computed here but
	 * come from getResultView's side effects.
	 */
	private void onCreateForSharedPreference() {

		setContentView(R.layout.fcimain);
		mFCIView = (FCIView) findViewById(R.id.fciview);
		TableLayout mLayout = (TableLayout) findViewById(R.id.tablelayout);
		mFCIView.setTestPass(mAllPass, mTotalTime);
		Map<String, Boolean> map = mConfig.getAllTestResult();
		for (Entry<String, Boolean> entry : map.entrySet()) {
			FQCLog.Logv("getConfigData:" + entry.getKey() + "="
					+ String.valueOf(entry.getValue()));
			mLayout.addView(getResultView(entry.getKey(), entry.getValue()));
			if (mAllPass && !entry.getValue().booleanValue()) {// fail item
				mAllPass = false;
				mFCIView.setTestPass(mAllPass, mTotalTime);
				mFCIView.invalidate();
			}
		}
		if (mIsDebugMode) {
			mFCIView.setVisibility(View.GONE);
		}

		TextView total = (TextView) findViewById(R.id.total);
		total.setText(getString(R.string.fci_total) + ":" + map.size());

		TextView pass = (TextView) findViewById(R.id.pass);
		// mPassNumber and mFailNumber were already incremented by the getResultView calls in the
		// loop above.
		pass.setText(getString(R.string.fci_pass) + ":" + mPassNumber);

		TextView fail = (TextView) findViewById(R.id.fail);
		fail.setText(getString(R.string.fci_fail) + ":" + mFailNumber);
		FQCLog.Logv("EndTIME", "End:" + System.currentTimeMillis());

	}

	/**
	 * Inflates one table row, colors it green for pass or red for fail, and bumps the matching
	 * counter, so calling it twice for one item would double-count.
	 */
	private View getResultView(String title, Boolean value) {
		View v = View.inflate(FCI.this, R.layout.fcitablerow, null);
		TextView titleView = (TextView) v.findViewById(R.id.testitem);
		TextView resultView = (TextView) v.findViewById(R.id.testresult);
		titleView.setText(title);
		if (value) {
			mPassNumber++;
			titleView.setTextColor(Color.GREEN);
			resultView.setTextColor(Color.GREEN);
		} else {
			titleView.setTextColor(Color.RED);
			resultView.setTextColor(Color.RED);
			mFailNumber++;
		}
		if (value) {
			resultView.setText(R.string.fci_pass);
		} else {
			resultView.setText(R.string.fci_fail);
		}
		return v;
	}

	@Override
	protected void onDestroy() {
		// The cursor is opened only on the database path, so the null check covers the case where
		// it never was.
		if (mConfig instanceof DataBaseConfig) {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Debug mode skips the two-step flow and leaves at once with RESULT_QUIT.
		if (mIsDebugMode) {
			setResult(RESULT_QUIT);
			finish();
		} else {
			if (mIsFirst) {
				FQCLog.Logv("Morgan", "showDialog");
				showDialog(DIGSHOW, null);
			} else {
				mIsFirst = true;
				FQCLog.Logv("Morgan", "mIsFirst = true");
				if (mAllPass) {
					TranslateAnimation a = new TranslateAnimation(0,0, 150, 0);
					a.setDuration(500);
					mFCIView.setVisibility(View.GONE);
				} else {
					
					// Fewer than two recorded retests (0 or 1) sends the failed items back for
					// another round; at 2 or more the failure stays on screen, like the all-pass
					// case.
					int mTestTimes = this.getIntent().getIntExtra("retesttimes",
							0);
					FQCLog.Logv("Morgan", "mTestTimes" + mTestTimes);
					if (mTestTimes < 2) {
						FQCLog.Logv("Morgan", "mAllPass = false");
						mTestTimes++;
						mFCIView.setVisibility(View.GONE);
						// Reuses the launching intent, adding the FCI flag and the failed item
						// ids, so its original extras travel back to the caller too.
						Intent intent = getIntent();
						intent.putExtra("FCI", true);
						FQCLog.Logv("Morgan",
								"size=====" + mConfig.getFailItemsId().size());
						intent.putIntegerArrayListExtra("FAILITEM",
								mConfig.getFailItemsId());
						setResult(RESULT_FINALTEST, intent);
						finish();
					} else {
						FQCLog.Logv("Morgan", "mTestTimes < 2");
						TranslateAnimation a = new TranslateAnimation(0, 0,
								150, 0);
						a.setDuration(500);
						mFCIView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The dialog is created once for DIGSHOW and reused by later showDialog calls. Its
		// listener either ends the activity or only dismisses itself.
		if (DIGSHOW == id) {
			return new FQCTestResultDialog(this, mIsOQCMode,
					new FQCTestResultDialog.OnResultListener() {

						@Override
						public void onSaveTestResult(int which) {
							// AUTO_TEST_PASS ends the activity with RESULT_QUIT; any other value
							// only closes the dialog and keeps the results on screen.
							if (which == TestMode.AUTO_TEST_PASS) {
								FCI.this.setResult(RESULT_QUIT);
								finish();
							} else {
								try {
									FCI.this.dismissDialog(DIGSHOW);
								} catch (Exception e) {
									FQCLog.Loge("Dialog exception"
											+ e.getMessage());
								}
							}

						}
					});
		}

		// Any other id falls through to the default, which creates no dialog.
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPause() {
		// The power key is enabled again whenever the screen leaves the foreground.
		MarkPowerKey.enablePowerKey();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The power key stays disabled while this screen is in the foreground.
		MarkPowerKey.disablePowerKey();
		super.onResume();
	}

	/**
	 * Feeds the list from mCursor, one row per cursor row. getCount dereferences the cursor, so it
	 * must be non-null before the list first asks for rows.
	 */
	class TestResultAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public TestResultAdapter(Context cxt) {
			inflater = LayoutInflater.from(cxt);
		}

		@Override
		public int getCount() {
			return mCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are just the position, because row data is read from the cursor inside
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.testresult_item, null);
				viewHolder.mNameView = (TextView) convertView
						.findViewById(R.id.itemname);
				viewHolder.mTimeView = (TextView) convertView
						.findViewById(R.id.itemtime);
				viewHolder.mCountsView = (TextView) convertView
						.findViewById(R.id.itemcount);
				viewHolder.mResultView = (TextView) convertView
						.findViewById(R.id.itemresult);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Moves the cursor to this position before any column is read, because the cursor is
			// shared by all rows.
			mCursor.moveToPosition(position);
			// The result column holds "1" for pass. Every color and the result text are set on both
			// branches, because a recycled row keeps whatever the last item set.
			boolean flag = mCursor.getString(FQCProvider.IS_SUCCESS_INDEX).equals("1");
			if (flag) {// PASS
				viewHolder.mNameView.setTextColor(Color.GREEN);
				viewHolder.mCountsView.setTextColor(Color.GREEN);
				viewHolder.mResultView.setTextColor(Color.GREEN);
				viewHolder.mResultView.setText(R.string.fci_pass);
				viewHolder.mTimeView.setTextColor(Color.GREEN);
			} else {
				viewHolder.mNameView.setTextColor(Color.RED);
				viewHolder.mCountsView.setTextColor(Color.RED);
				viewHolder.mResultView.setTextColor(Color.RED);
				viewHolder.mResultView.setText(R.string.fci_fail);
				viewHolder.mTimeView.setTextColor(Color.RED);
			}
			FQCLog.Logv("getView.position=" + position + ";");
			viewHolder.mNameView.setText(mCursor.getString(FQCProvider.TESTITEM_SYSTEM_NAME_INDEX));
			viewHolder.mCountsView
					.setText(getString(R.string.fci_test_times)
							+ ":" + mCursor.getString(FQCProvider.TEST_TIMES_INDEX));
			// The test time is in milliseconds and is shown in whole seconds: 2500 gives 2.
			long time = mCursor.getLong(FQCProvider.TEST_TIME_INDEX);
			viewHolder.mTimeView.setText(getString(R.string.fci_elapsed_time,
					time / 1000));
			return convertView;
		}
	}

	/**
	 * Caches the four text views of a row in its tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mNameView;
		TextView mTimeView;
		TextView mCountsView;
		TextView mResultView;
	}
}
