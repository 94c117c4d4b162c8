/*
 * Runs a touch-panel self test through two configured file paths. onCreate writes a zero int to
 * the write path, and a handler message five seconds later reads the first line of the read path.
 * The test passes only when that line is "0". A missing write file, a write error, a mismatch or
 * any exception ends the test with AUTO_TEST_FAIL.
 */
package com.melrolia.fqc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LayoutResourceHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TouchPanelST extends BaseActivity
{

	private static final int COST_TIME = 10000;
	private static final int COMPONENTS_MODE = 0;
	private String mReadPath = "";
	private String mWritePath = "";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutResourceHelper.getResource("touchpanel_st"));
		TextView textview = (TextView) findViewById(R.id.location_right);
		textview.setText(R.string.touchpanelselftest_title);

		// Both paths come from configuration keys. The write path must already exist: onCreate
		// fails at once rather than creating it.
		this.mWritePath = mConfig.getConfigDataString("fqcsetting_TouchPanelST_PathWrite");
		this.mReadPath = mConfig.getConfigDataString("fqcsetting_TouchPanelST_PathRead");

		File file = new File(mWritePath);
		if (file != null && file.exists())
		{
			FQCLog.Logv("Begin to write");
			RandomAccessFile raf = null;
			try
			{
				raf = new RandomAccessFile(file, "rw");
				int head = 0;
				// writeInt stores four zero bytes at the start of the file and overwrites only
				// those bytes, leaving anything after them.
				raf.writeInt(head);
				FQCLog.Logv("writed Data,start testing");
				// Message 1 is the only one handleMessage acts on, so the result file is read 5000
				// ms after the write rather than at once.
				mHandler.sendEmptyMessageDelayed(1, 5000);
			} catch (Exception e)
			{
				FQCLog.Logv("IOException" + e.getMessage());
				showFinishedDialog(AUTO_TEST_FAIL);
			} finally
			{
				if (raf != null)
					try
					{
						raf.close();
					} catch (IOException e)
					{
						FQCLog.Logv("IOException" + e.getMessage());
					}
			}
		} else
		{
			showFinishedDialog(AUTO_TEST_FAIL);
		}
	}

	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				try
				{
					if (readData())
					{
						// The pass dialog is shown a further 1000 ms later, so a pass appears
						// about six seconds after onCreate.
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								showFinishedDialog(AUTO_TEST_PASS, true);
							}
						}, 1000);
					} else
					{
						showFinishedDialog(AUTO_TEST_FAIL);
					}

				} catch (Exception e)
				{
					FQCLog.Logv("Read self test result FAIL=" + e.toString());
					showFinishedDialog(AUTO_TEST_FAIL);
				}
			}
			super.handleMessage(msg);
		}

	};

	private boolean readData()
	{
		File file = new File(mReadPath);
		// line starts as "" and stays so if the file is missing or the read throws.
		String line = "";
		if (file != null && file.exists())
		{
			RandomAccessFile raf = null;
			try
			{
				raf = new RandomAccessFile(file, "r");
				line = raf.readLine();
			} catch (Exception e)
			{
				FQCLog.Logv("IOException" + e.getMessage());
			} finally
			{
				if (raf != null)
					try
					{
						raf.close();
					} catch (IOException e)
					{
						FQCLog.Logv("IOException" + e.getMessage());
					}
			}
		}
		// readLine yields null on an empty file, and that case returns false just like "" does.
		// Only a first line of exactly "0" passes.
		if (line != null && line.equalsIgnoreCase("0"))
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public int getTestElapsedTime()
	{
		FQCLog.Logv("--getTestElapsedTime");
		return COST_TIME;
	}

	@Override
	public int getTestMode()
	{
		FQCLog.Logv("--getTestMode");
		return COMPONENTS_MODE;
	}

	@Override
	protected boolean setParamsByConfig(boolean Activate) {
		return false;
	}
}
