/*
 * Stand-in for the platform's external storage formatter service, which SDK 35 no longer has:
 * only the component name that callers start it by.
 */
package com.android.internal.os.storage;

import android.content.ComponentName;

public class ExternalStorageFormatter {
    public static final ComponentName COMPONENT_NAME = new ComponentName("android",
            ExternalStorageFormatter.class.getName());
}
