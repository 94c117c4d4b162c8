package com.melrolia.fqc;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets FactoryReset wipe the data (xml/device_admin).
 */
public class FQCDeviceAdminReceiver extends DeviceAdminReceiver {
}
