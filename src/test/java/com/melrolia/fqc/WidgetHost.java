package com.melrolia.fqc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget host: an update for a provider reaches each of its widgets, which
 * Robolectric's own host leaves out.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            views.reapply(org.robolectric.RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
