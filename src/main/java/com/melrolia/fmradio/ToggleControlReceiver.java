/*
 * Turns external broadcasts into commands for FMRadioService. A system toggle action carries its
 * command in "cmd_fm", and an FQC action carries its command in "fqc_fm_command". Each recognized
 * command starts the service with a matching action string and, for seek and tune, an extra. The
 * receiver keeps no state, and an unrecognized command starts nothing.
 */
package com.melrolia.fmradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ToggleControlReceiver extends BroadcastReceiver{
    /**
     * An instance field, unlike the static constants below.
     */
    public final String LOGTAG = "FMRadio";
	/**
	 * The TC_ and FQCFM_ values are matched against incoming extras. The _ACTION values become the
	 * action of the service intent, and SEEK_CMD is an extra key.
	 */
	final static public String TC_TURNONOFF_FM = "toggleControl_turnOnOff_fm";
	final static public String TURNONOFF_ACTION = "TunOnOFF_FM_Action";
	final static public String TC_STATUSOF_FM = "toggleControl_statusOf_fm";
	final static public String QUERY_FM_ACTION = "Query_FM_Action";
	final static public String FQCFM_ON = "FQC_on";
	final static public String FQCFM_OFF = "FQC_off";
	final static public String SEEK_CMD = "Seek_cmd";
	final static public String FQC_FM_ACTION = "com.melrolia.fqc.qc.fmradio";
	final static public String FQC_TURNON_ACTION = "FQC_turnon_FM_Action";
    final static public String FQC_TURNOFF_ACTION = "FQC_turnoff_FM_Action";
    final static public String SEEK_ACTION = "Seek_FM_Action";
    final static public String TUNE_ACTION = "Tune_FM_Action";
    final static public String FQCFM_FORWARD = "Forward";
    final static public String FQCFM_NEXT = "Next";
    final static public String FQCFM_TUNE = "Tune";
	
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        Log.i(LOGTAG, "intentAction = " + intentAction);
        // The toggle action must match exactly, while the FQC action further down is matched
        // ignoring case.
        if (intentAction.equals("com.melrolia.systemui.action.toggle")) {
        	Log.i(LOGTAG, "com.mediatek.fmradio.toggleControl");
        	String cmdStr = intent.getStringExtra("cmd_fm");
        	// Turn on/off needs an exact match, but the status query ignores case.
        	if (cmdStr.equals(TC_TURNONOFF_FM)) {
        		Log.d(LOGTAG, "ToggleControlReceiver TC_TURNONOFF_FM");
        		Intent ServiceIntent= new Intent(context, FMRadioService.class);
        		ServiceIntent.setAction(TURNONOFF_ACTION);
        		context.startService(ServiceIntent);	
        	}else if (cmdStr.equalsIgnoreCase(TC_STATUSOF_FM)) {
        		Log.i(LOGTAG, "TC_STATUSOF_FM");
        		Intent queryToggle = new Intent(context, FMRadioService.class);
        		queryToggle.setAction(QUERY_FM_ACTION);
            // Starts the service with QUERY_FM_ACTION so the service can respond to the status
            // request.
            context.startService(queryToggle);
        	}
        	
        }else if(intentAction.equalsIgnoreCase(FQC_FM_ACTION)){
        	// Each FQC command is matched exactly, and at most one service start follows.
        	String commandStr = intent.getStringExtra("fqc_fm_command");
        	if(commandStr.equals(FQCFM_ON)){
        		Log.d(LOGTAG, "ToggleControlReceiver TC_TURNONOFF_FM");
        		Intent ServiceIntent= new Intent(context, FMRadioService.class);
        		ServiceIntent.setAction(FQC_TURNON_ACTION);
        		context.startService(ServiceIntent);	
        	}else if(commandStr.equals(FQCFM_OFF)){
        		Log.d(LOGTAG, "ToggleControlReceiver TC_TURNONOFF_FM");
        		Intent ServiceIntent= new Intent(context, FMRadioService.class);
        		ServiceIntent.setAction(FQC_TURNOFF_ACTION);
        		context.startService(ServiceIntent);
        	}else if(commandStr.equals(FQCFM_NEXT)){
        		Log.d(LOGTAG, "FQCFM FQCFM_NEXT");
        		Intent ServiceIntent= new Intent(context, FMRadioService.class);
        		ServiceIntent.setAction(SEEK_ACTION);
        		// SEEK_CMD is true for "Next" and false for "Forward"; the service decides what
        		// each value means.
        		ServiceIntent.putExtra(SEEK_CMD, true);
        		context.startService(ServiceIntent);
        	}else if(commandStr.equals(FQCFM_FORWARD)){
        		Log.d(LOGTAG, "FQCFM FQCFM_FORWARD");
        		Intent ServiceIntent= new Intent(context, FMRadioService.class);
        		ServiceIntent.setAction(SEEK_ACTION);
        		ServiceIntent.putExtra(SEEK_CMD, false);
        		context.startService(ServiceIntent);
        	}else if(commandStr.equals(FQCFM_TUNE)){
        		// The "Seek_num" string passes through unparsed, under the same key, and the
        		// service reads it there.
        		String feq_from_fqc = intent.getStringExtra("Seek_num");
        		Log.d(LOGTAG, "FQCFM  FQCFM_TUNE feq_from_fqc " + feq_from_fqc);
        		Intent ServiceIntent= new Intent(context, FMRadioService.class);
        		ServiceIntent.setAction(TUNE_ACTION);
        		ServiceIntent.putExtra("Seek_num", feq_from_fqc);
        		context.startService(ServiceIntent);
        	}
        }
	}
}
