/*
 * Builds the alert dialog for this fragment from an integer id kept in its arguments bundle.
 * newInstance stores the id under "DialogID", onCreate reads it back, and onCreateDialog switches
 * on it. Only the headset-out id produces a dialog; any other id gives a null dialog.
 */
package com.melrolia.fmradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

public class FMDialog extends DialogFragment {
	
	public final static String TAG = "FMDialog";

	/**
	 * Ids for the switch in onCreateDialog; only DIALOG_HEADSET_OUT has a case there.
	 */
	class Constants{
		private static final int DIALOG_FAV = 1;
		private static final int DIALOG_SET = 2;
		private static final int DIALOG_DEL = 3;
		private static final int DIALOG_HEADSET_OUT = 4;
	}
	
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateDialog reads it.
     */
    int dialogId;
    

    /**
     * Putting the id in the arguments bundle instead of a field lets it come back when the system
     * re-creates the fragment.
     */
    public static FMDialog newInstance(int dialogId) {
    	FMDialog fragment = new FMDialog();
        Bundle args = new Bundle();
        args.putInt("DialogID", dialogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Expects creation through newInstance, so that the arguments bundle holds "DialogID".
    	dialogId = getArguments().getInt("DialogID");
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	View textEntryView;
    	AlertDialog.Builder aBuilder;
    	
    	AlertDialog delAlertDialog;
    	Context context;
    	ContextThemeWrapper ctw;
    	LayoutInflater li;

        context = getActivity();
        // The themed wrapper is used only to inflate the content view; the builder below takes the
        // plain activity context.
        ctw = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog);
        li = LayoutInflater.from(ctw);


        switch(dialogId)
        {
        case Constants.DIALOG_HEADSET_OUT:
        	
        	textEntryView = li.inflate(R.layout.dialog_headset_out, null);
            
        	aBuilder = new AlertDialog.Builder(context);
	        aBuilder.setIcon(R.drawable.alert_dialog_icon);
	        aBuilder.setTitle(R.string.alert_dialog_headset_out);
	        aBuilder.setView(textEntryView);
	        aBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            	@Override
	              public void onClick(DialogInterface dialog, int whichButton) {
            		// Dismisses the whole fragment, not just the dialog window.
            		dismiss();
	              }
	        });
	        delAlertDialog = aBuilder.create();
	        // On a null result, break falls through to the null return below.
	        if (delAlertDialog == null) {
	        	DBLog.e(TAG, "delAlertDialog is null, new failed!");
	        	break;
			}
    		return delAlertDialog;
        
        }

        return null;
    }
    
    
    
}
