/*
 * Drives the FM radio home-screen widget. When the system asks for an update, the widget gets its
 * default layout with each button wired to start FMRadioService with its own action, and a
 * broadcast asks an already running service to refresh it. The service then calls notifyChange on
 * the instance from getInstance, passing an event name. Each event writes only the views that
 * changed and sends them as a partial update to every widget of this provider, so the button
 * wiring from the full update stays in place. setFreNum splits a frequency number into digit
 * images, and getFreNumResId maps each digit to its drawable.
 */
package com.melrolia.fmradio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class FMRadioWidget extends AppWidgetProvider {
    static final String TAG = "FMRadioWidget";

    /**
     * Sent as the "command" extra of the refresh broadcast in onUpdate.
     */
    public static final String CMDFMWIDGETUPDATE = "fmwidgetupdate";
    
    /**
     * Holds the rounded last digit while setFreNum runs; no other method reads it.
     */
    private int mOneBit = 0;
    private final static int NONE = -1;
    /**
     * Powers of ten that setFreNum uses to pull single decimal digits out of the frequency number.
     */
    private final static int TEN = 10;
    private final static int HUNDRED = TEN * TEN;
    private final static int THOUSAND = HUNDRED * TEN;
    private final static int TENTHOUSAND = THOUSAND * TEN;
    
    /**
     * Shared instance used by the service to push widget updates.
     */
    private static FMRadioWidget sInstance;

    /**
     * Creates the instance on first use. The method is synchronized, so two first calls cannot
     * create two instances.
     */
    static synchronized FMRadioWidget getInstance() {
        if (sInstance == null) {
            sInstance = new FMRadioWidget();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	DBLog.d(TAG,"+ onReceive");
        // The superclass dispatches the broadcast by its action to onUpdate and the other provider
        // callbacks.
        super.onReceive(context, intent);
        DBLog.d(TAG,"- onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	DBLog.d(TAG,"+ onUpdate()");
        // Update widget
        defaultAppWidget(context, appWidgetIds);

        // Ask the running service to refresh the given widgets
        Intent intent = new Intent("com.melrolia.fmradio.fmservicecommand");
        // The service is expected to refresh the widgets in EXTRA_APPWIDGET_IDS when it sees this
        // command.
        intent.putExtra("command", CMDFMWIDGETUPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Only dynamically registered receivers get this broadcast. If no service has registered
        // one, nothing answers it and the widget keeps the default state.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
        
        DBLog.d(TAG,"- onUpdate()");
    }

    /**
     * Initialize given widgets to default state.
     */
    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        // A full layout, because the full update in pushUpdate replaces each widget's whole view
        // tree.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fm_widget);
        // FMRadio part
        linkButtons(context, views, false /* not playing */);
       	// Uses the given ids, so pushUpdate does a full update and the click intents are set
       	// again.
       	pushUpdate(context, appWidgetIds, views);
    }
    
    /**
     * Link up FMRadio UI hooks like buttons and receivers.
     */
    private void linkButtons(Context context, RemoteViews views, boolean playerActive) {
    	// Each button gets a PendingIntent that starts FMRadioService with a distinct action, and
    	// the service tells the buttons apart by that action.
    	Log.d(TAG,"linkButtons");
        // Connect up various buttons and touch events
        Intent intent;
        PendingIntent pendingIntent;
        
        final ComponentName serviceName = new ComponentName(context, FMRadioService.class);
        intent = new Intent("com.melrolia.fmradio.widget.turnonoff");
        intent.setComponent(serviceName);
        // Every button uses request code 0. The PendingIntents stay separate only because their
        // actions differ, and actions count when intents are compared.
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_power_bt, pendingIntent);
        
        intent = new Intent("com.melrolia.fmradio.widget.next");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_next_bt, pendingIntent);

        intent = new Intent("com.melrolia.fmradio.widget.previous");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_pre_bt, pendingIntent);

        intent = new Intent("com.melrolia.fmradio.widget.decrease");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_decrease_bt, pendingIntent);
        
        intent = new Intent("com.melrolia.fmradio.widget.add");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_add_bt, pendingIntent);
        
        intent = new Intent("com.melrolia.fmradio.widget.mute");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_mute_bt, pendingIntent);
        
        intent = new Intent("com.melrolia.fmradio.widget.speaker");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.widget_speaker_bt, pendingIntent);
       
    }

    /**
     * Update given widgets with the given RemoteViews. If appWidgetIds is null,
     * then the changes alone go to all widgets of this provider, which keep their buttons.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
    	DBLog.d(TAG,"+ pushUpdate()");
        // Update specific list of appWidgetIds if given, otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // A full update replaces the layout. The null path merges into the existing views, which
        // keeps earlier click intents and visibilities.
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            // Targets every widget id registered for this runtime class.
            gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(new ComponentName(context, this.getClass())), views);
        }
        DBLog.d(TAG,"- pushUpdate()");
    }
    
    /**
     * Handle a change notification coming over from {@link FMRadioService}
     */
    void notifyChange(FMRadioService service, String what) {
    	// Each branch builds a fresh RemoteViews holding only the properties tied to the event
    	// `what`, then pushes it with null ids as a partial update. An unrecognized event name
    	// changes nothing.
    	DBLog.d(TAG,"+ notifyChange()");
    	int mFrqNum ;
        
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.fm_widget);
    	DBLog.d(TAG,what);
        // With FM on, the progress bar from "widget_start_turnOnfm" is hidden and the controls are
        // shown. The digit images are left to "widget_freChange".
        if ("widget_OnOffChange".equals(what)) {
        	DBLog.d(TAG,"service.isFmOn() = " + service.isFmOn());
        	if (service.isFmOn()) {
        		views.setViewVisibility(R.id.widget_turnon_progress, View.GONE);
        		views.setViewVisibility(R.id.widget_second_line, View.VISIBLE);
        		updateWidgetWhenFMOn(views);
        		mFrqNum = service.getTunedFrequency() / 10;
        		DBLog.d(TAG,"mFrqNum = " + mFrqNum);
        		// True selects the speaker icon and false the headset icon, the same mapping as
        		// the "widget_speakerChange" branch.
        		if (service.getSpeakerStatus()) {
        			views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.speaker);
        		} else {
					views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.headset);
				}
        		views.setImageViewResource(R.id.widget_power_bt, R.drawable.fm_button_power_selected);
        		pushUpdate(service, null, views);
        	}else {
        		views.setImageViewResource(R.id.widget_power_bt, R.drawable.fm_button_power);
				// Uses INVISIBLE rather than GONE, so the hidden controls keep their space.
				updateWidgetWhenFMOff(views);
				pushUpdate(service, null, views);
			}
        }else if("widget_freChange".equals(what)){
        	
        	// For example, a tuned value of 98000 gives 9800, which is passed on unchanged.
        	mFrqNum = service.getTunedFrequency() / 10;
        	DBLog.d(TAG,"mFrqNum = " + mFrqNum);
			// This is not a clamp: any value outside 8750..10800, high or low, becomes 8750. For
			// example, 11000 shows as 8750.
			if (mFrqNum > 10800 || mFrqNum < 8750) {
				mFrqNum = 8750;
			}
        	setFreNum(views, mFrqNum);
        	
        	pushUpdate(service, null, views);
        	
        }else if("widget_muteChange".equals(what)){
        	// Muted shows the stop image on the mute button, and unmuted shows the play image.
        	if (service.isMuted()) {
        		Log.d(TAG,"WIDGET_MUTECHANGE mute");

        		views.setImageViewResource(R.id.widget_mute_bt, R.drawable.fm_widget_button_stop);
        		pushUpdate(service, null, views);
			}else {
				Log.d(TAG,"WIDGET_MUTECHANGE unmute");

				views.setImageViewResource(R.id.widget_mute_bt, R.drawable.fm_widget_button_play);
				pushUpdate(service, null, views);
			}
        }else if("widget_rdsChange".equals(what)){
        	updateRDS(views,service);
        	pushUpdate(service, null, views);
        }else if("widget_start_turnOnfm".equals(what)){
        	// Only shows the progress bar. The "widget_OnOffChange" branch hides it again once FM
        	// is on.
        	views.setViewVisibility(R.id.widget_turnon_progress, View.VISIBLE);
        	pushUpdate(service, null, views);
        }else if ("widget_speakerChange".equals(what)) {
        	if (service.getSpeakerStatus()) {
        		views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.speaker);
        		pushUpdate(service, null, views);
			}else {
				views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.headset);
				pushUpdate(service, null, views);
			}
        }
        
        DBLog.d(TAG,"- notifyChange()");
    }
    
    
    
    /**
     * Shows up to five digit images for level. The ten-thousands image is hidden when that digit
     * is 0. For example, 9873 shows 9, 8, 7 and 0, because the last digit rounds down to 0 or 5.
     * 10175 shows 1, 0, 1, 7 and 5.
     */
    public void setFreNum(RemoteViews views, int level) {
    	DBLog.d(TAG,"+ setFreNum()");
		mOneBit = level % TEN;
		
		if ((level / TENTHOUSAND) == 0) {
			views.setViewVisibility(R.id.widget_frqNumFirest, View.GONE);
			DBLog.d(TAG,"no TENTHOUSAND");
		}else {
			views.setViewVisibility(R.id.widget_frqNumFirest, View.VISIBLE);
			views.setImageViewResource(R.id.widget_frqNumFirest, getFreNumResId(level / TENTHOUSAND));
			DBLog.d(TAG,"have TENTHOUSAND");
		}
		DBLog.d(TAG,"mOneBit = " + mOneBit);
		// Snaps the last digit down: 5–9 become 5 and 0–4 become 0, so 9876 ends in 5.
		if (mOneBit >= 5) {
			mOneBit = 5;
		}else {
			mOneBit = 0;
		}

		// With an exact multiple of 10 reported by the service, the last digit always shows 0.
		if (FMRadioService.getFMExactMultiple() == 10) {
			mOneBit = 0;
		}
		// The thousands, hundreds and tens digits. For 9875 these are 9, 8 and 7.
		views.setImageViewResource(R.id.widget_frqNumSec, getFreNumResId(level % TENTHOUSAND / THOUSAND));
		views.setImageViewResource(R.id.widget_frqNumTh, getFreNumResId(level % THOUSAND / HUNDRED));
		views.setImageViewResource(R.id.widget_frqNumFour, getFreNumResId(level % HUNDRED / TEN));
		DBLog.d(TAG,"setImageLevel(mOneBit) = " + mOneBit);
		views.setImageViewResource(R.id.widget_frqNumFive, getFreNumResId(mOneBit));
		DBLog.d(TAG,"- setFreNum()");
	}
    
    private void updateProgressBar(RemoteViews views){
    	// Fixed values: half of a 100-step bar, not indeterminate.
    	final int max = 100;
        final int mProgress = 50;
        views.setProgressBar(R.id.progress, max, mProgress, false);
    }
    
    /**
     * Returns 0 for anything outside 0–9, so callers must pass a single decimal digit.
     */
    private int getFreNumResId(int level){
    	DBLog.d(TAG,"- getFreNumResId() level" + level);
    	int resId = 0;
    	switch (level) {
        case 0:
        	resId = R.drawable.fm_widget_frequency_0;
        	break;
        case 1:
        	resId = R.drawable.fm_widget_frequency_1;
        	break;
        case 2:
        	resId = R.drawable.fm_widget_frequency_2;
        	break;
        case 3:
        	resId = R.drawable.fm_widget_frequency_3;
        	break;
        case 4:
        	resId = R.drawable.fm_widget_frequency_4;
        	break;
        case 5:
        	resId = R.drawable.fm_widget_frequency_5;
        	break;
        case 6:
        	resId = R.drawable.fm_widget_frequency_6;
        	break;
        case 7:
        	resId = R.drawable.fm_widget_frequency_7;
        	break;
        case 8:
        	resId = R.drawable.fm_widget_frequency_8;
        	break;
        case 9:
        	resId = R.drawable.fm_widget_frequency_9;
        	break;

        default:
        	DBLog.d(TAG,"- getFreNumResId() the level not 0 to 9 ");
        }
    	return resId;
    }
    
    private void updateWidgetWhenFMOn(RemoteViews views){
        views.setViewVisibility(R.id.widget_add_bt, View.VISIBLE);
        views.setViewVisibility(R.id.widget_decrease_bt, View.VISIBLE);
        views.setViewVisibility(R.id.widget_next_bt, View.VISIBLE);
        views.setViewVisibility(R.id.widget_pre_bt, View.VISIBLE);
        views.setViewVisibility(R.id.widget_speaker_bt, View.VISIBLE);
        views.setViewVisibility(R.id.widget_mute_bt, View.VISIBLE);
        views.setViewVisibility(R.id.widget_dot, View.VISIBLE);
        // The ten-thousands digit stays GONE here; setFreNum shows it only when the frequency has
        // one.
        views.setViewVisibility(R.id.widget_frqNumFirest, View.GONE);
        views.setViewVisibility(R.id.widget_frqNumSec, View.VISIBLE);
        views.setViewVisibility(R.id.widget_frqNumTh, View.VISIBLE);
        views.setViewVisibility(R.id.widget_frqNumFour, View.VISIBLE);
        views.setViewVisibility(R.id.widget_frqNumFive, View.VISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        views.setViewVisibility(R.id.widget_rds_textview, View.VISIBLE);
    }
    
    /**
     * INVISIBLE rather than GONE keeps every view's space, so the layout does not shift between on
     * and off.
     */
    private void updateWidgetWhenFMOff(RemoteViews views){
        views.setViewVisibility(R.id.widget_add_bt, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_decrease_bt, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_next_bt, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_pre_bt, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_speaker_bt, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_mute_bt, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_dot, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_frqNumFirest, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_frqNumSec, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_frqNumTh, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_frqNumFour, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_frqNumFive, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_rds_textview, View.INVISIBLE);
    }
    
   
    
    /**
     * Skips all work when service is null.
     */
    private void updateRDS(RemoteViews views,FMRadioService service){
    	if (service != null) {
    		final Resources res = service.getResources();
            final String pgName = service.getProgramService();
            // An empty program service name falls back to the app name.
            if (pgName.equals("")) {
				views.setTextViewText(R.id.widget_rds_textview, res.getText(R.string.app_name));
			}else {
				views.setTextViewText(R.id.widget_rds_textview, pgName);
			}
		}
    }
}
