/*
 * Shows the application-wide list of background auto tests and refreshes it every second. A Timer
 * thread posts an empty message each second to a Handler created with the activity. The Handler's
 * handleMessage either redraws the list through AutoTestAdapter or closes the screen once the
 * shared list is null. The adapter reads gAutoTestList directly on every call and keeps no copy of
 * its own. Pressing back stops and clears every test in the list, then finishes with
 * RESULT_SHOW_BACKGROUND.
 */
package com.melrolia.fqc.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melrolia.fqc.FQCApplication;
import com.melrolia.fqc.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShowBackgroundTests extends Activity {
	/**
	 * Result code handed back to the starting activity when the user presses back.
	 */
	public static final int RESULT_SHOW_BACKGROUND = 0x1000;
	
	/**
	 * Runs its tasks on its own background thread; onDestroy cancels it so the ticks stop once the
	 * activity is gone.
	 */
	private Timer timer=new Timer();   
    private TextView m_tvText;
    private ListView m_lvList;
    List<Map<String, Object>> mList;
    SimpleAdapter m_adtAdapter;
    AutoTestAdapter m_ataAdapter;
    
    private void updateTest()
    {
    	 TimerTask tTask = new TimerTask()
         {
             @Override
             public void run()
             {
            	 // The tick does not touch views from the timer thread; it only posts to the
            	 // handler.
            	 m_hHandle.sendEmptyMessage(0);
             }
         };  
         // No initial delay, then a tick every 1000 ms.
         timer.schedule(tTask, 0, 1000);
    }
    
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity and
     * handles each tick there.
     */
    private Handler m_hHandle = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			FQCApplication mFQCApplication = (FQCApplication)getApplicationContext();
			// A null shared list ends the screen; an empty one keeps it open with no rows.
			if(mFQCApplication.gAutoTestList==null)
			{
				finish();
			}
			else
				m_ataAdapter.notifyDataSetChanged();
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_tvText = new TextView(this);
		m_tvText.setText("Background Tests.");
		m_tvText.setTextAppearance(this,R.style.FQCText);
		
		m_lvList = new ListView(this);
		m_ataAdapter = new AutoTestAdapter();
		m_lvList.setAdapter(m_ataAdapter);
		setContentView(m_lvList);
		updateTest();
	}
	
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	@Override 
    public void onBackPressed()
    {
		setResult(RESULT_SHOW_BACKGROUND);
		FQCApplication mFQCApplication = (FQCApplication)getApplicationContext();
		if(mFQCApplication.gAutoTestList!=null)
		{
	    	// Each test is told to stop before the list is emptied.
	    	for(AutoTestController atc:mFQCApplication.gAutoTestList)
	    	{
	    		atc.StopTest();
	    	}
	    	mFQCApplication.gAutoTestList.clear();
		}
		finish();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	class AutoTestAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			// Reads the shared list on each call, so the row count follows changes made elsewhere;
			// a null list counts as zero rows.
			FQCApplication mFQCApplication = (FQCApplication)getApplicationContext();
			if(mFQCApplication.gAutoTestList!=null)
				return mFQCApplication.gAutoTestList.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			
			// Returns the position itself; getView looks the controller up by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its old texts and colours; only the fields set below change.
			if (convertView == null) 
			{
				convertView = getLayoutInflater().inflate(R.layout.testresult_item, null);
			}
			TextView NameView = (TextView) convertView.findViewById(R.id.itemname);
			TextView TimeView = (TextView) convertView.findViewById(R.id.itemtime);
			TextView ResultView = (TextView) convertView.findViewById(R.id.itemresult);
            
			FQCApplication mFQCApplication = (FQCApplication)getApplicationContext();
			// Guards against the shared list shrinking or becoming null after getCount; when the
			// guard fails, the row is returned unchanged.
			if(mFQCApplication.gAutoTestList!=null&&mFQCApplication.gAutoTestList.size()>position&&position>(-1))
			{
				AutoTestController atc = mFQCApplication.gAutoTestList.get(position);
				String name =atc.GetName();
	            NameView.setText(name);
	            switch(atc.GetTestStatus())
				{
				case TS_RUNNING:
					// The past time is divided by 1000 and truncated, so 2500 gives 2.
					int iPastTime = (int)(atc.getPastTime()/1000);
					NameView.setTextColor(Color.YELLOW);
					TimeView.setTextColor(Color.YELLOW);
					TimeView.setText(Integer.toString(iPastTime));
					ResultView.setTextColor(Color.YELLOW);
					ResultView.setText("Running");
					break;
				// Failed and passed rows leave the time text as it was.
				case TS_FAILED:
			    	NameView.setTextColor(Color.RED);
			    	TimeView.setTextColor(Color.RED);
			    	ResultView.setTextColor(Color.RED);
	    			ResultView.setText("Fail");
	    			break;
	    		case TS_SUCCESS:
			    	NameView.setTextColor(Color.GREEN);
			    	TimeView.setTextColor(Color.GREEN);
			    	ResultView.setTextColor(Color.GREEN);
	    			ResultView.setText("Pass");
	    			break;
	    		// Any other status leaves the row's texts and colours untouched.
	    		default:
	    			break;
				}
			}
			return convertView;
		}
		
	}
}
