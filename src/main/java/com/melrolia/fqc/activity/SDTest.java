/*
 * Runs an SD card check as a series of steps driven from outside: checkSDCard, writeSDCard,
 * readSDCard and deleteSDCard each update the shared message string and bump nowStep when their
 * step goes through. The caller reads getNowStep to pick the next call and getTestItemText to show
 * the message. Writing and deleting go through shell commands started with Runtime.exec, while
 * reading checks the file with java.io.File. The broadcast receiver can also overwrite the message
 * when media events arrive.
 */
package com.melrolia.fqc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SDTest extends TestItem
{
	private static final String TAG = "SDTest";

	private String SDTestString;
	/**
	 * Counts completed steps: checkSDCard only advances it when media is mounted, writeSDCard and
	 * deleteSDCard when their command starts, and readSDCard when the test file is there.
	 */
	private int nowStep = 0;
	/**
	 * Prefix for both shell commands; the trailing space separates it from the command word.
	 */
	private static final String runit = "/system/bin/runit ";
	protected Process mSDProc = null;
	protected Process mSDProc2 = null;
	/**
	 * The leading space separates the path from the mkdir or rm -r word it is appended to.
	 */
	private static final String PATH_STORE_SDCARD = " mnt/sdcard/";

	public SDTest(Context context)
	{
		super(context);
	}

	final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Actions other than these four leave the message unchanged.
			if( action.equals ( Intent.ACTION_MEDIA_MOUNTED ) )
				SDTestString = "SD card available";
			else if ( action.equals ( Intent.ACTION_MEDIA_UNMOUNTED ))
				SDTestString = "SD card unavailable";
			else if ( action.equals ( Intent.ACTION_MEDIA_SCANNER_STARTED ))
				SDTestString = "SCANNER";
			else if ( action.equals ( Intent.ACTION_MEDIA_SCANNER_FINISHED ))
				SDTestString = "SCANNER f";

		}
	};

	public void checkSDCard()
	{
		Log.d(TAG," KIRA checkSDCard()");

		// Only a mounted state counts; any other state leaves nowStep unchanged so the check can
		// be repeated.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if (sdCardExist) {
			Log.d(TAG," KIRA equals(Environment.MEDIA_MOUNTED)");
			SDTestString = "SD card available\n\npress center key to read/write SD Card"  ;
			nowStep++;
		}else{
			SDTestString = "SD card unavailable, Please insert SD Card";
		}
	}

	public void writeSDCard()
	{
		Log.d(TAG," KIRA writeSDCard()");

		File root = Environment.getExternalStorageDirectory(); //获取根目录
		Log.i(TAG, "root "+root);
		Log.d(TAG," KIRA root="+root);
		Log.d(TAG," KIRA root.canWrite()");

		// Builds "/system/bin/runit mkdir mnt/sdcard/testFile.txt".
		String CMD1 = runit + "mkdir" + PATH_STORE_SDCARD + "testFile.txt";
		try
		{
			mSDProc = Runtime.getRuntime().exec(CMD1);
			Log.d(TAG, "CMD1 = " + CMD1);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			// If the command cannot be started, the step and message stay as they were.
			return;
		}
		SDTestString = "SD card available\n\nWait for writing SD Card";
		// The step advances without waiting for the process; readSDCard checks its file.
		nowStep++;
	}

	public void readSDCard()
	{
		Log.d(TAG," KIRA readSDCard()");

		try
		{
			String storageDirectory = Environment.getExternalStorageDirectory().toString();  //得到sd卡的根目录
			Log.i(TAG, "storageDirectory:  "+storageDirectory);

			// With an empty path the file check and message are skipped, but the step still
			// advances.
			if(!storageDirectory.equals(""))  //判断路径是否为空
			{
				Log.d(TAG," KIRA if (sdcardDir.exists())");
				// The write has failed or not finished yet: the step stays, to be run again.
				if (!new File(storageDirectory + "/testFile.txt").exists()) {
					return;
				}
				SDTestString = "SD card available\n\nFile: testFile.txt exists\npath: " + storageDirectory+ "/testFile.txt";
			}
			nowStep++;
		}
		catch (Exception e)
		{
			Log.e(TAG, "Could not read file " + e.getMessage());
		}
	}

	public void deleteSDCard()
	{
		Log.d(TAG," KIRA deleteSDCard()");

		try
		{
			String storageDirectory = Environment.getExternalStorageDirectory().toString();
			Log.i(TAG, "storageDirectory:  "+storageDirectory);

			if(!storageDirectory.equals(""))
			{
				// Builds "/system/bin/runit rm -r mnt/sdcard/testFile.txt"; as with writeSDCard,
				// the step advances once the process starts.
				String CMD2 = runit + "rm -r" + PATH_STORE_SDCARD + "testFile.txt";
				try
				{
					mSDProc2 = Runtime.getRuntime().exec(CMD2);
					Log.d(TAG, "CMD1 = " + CMD2);
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
					return;
				}
				SDTestString = "Read/Write SD Card Successfully";
			}
			nowStep++;
		}
		catch (Exception e)
		{
			Log.e(TAG, "Could not read file " + e.getMessage());
		}
	}

	public int getNowStep()
	{
		return nowStep;
	}

	@Override
	public String getTestItemText()
	{
		return SDTestString;
	}
}
