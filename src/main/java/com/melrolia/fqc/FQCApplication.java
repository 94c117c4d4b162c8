/*
 * Application subclass holding app-wide shared fields: a system property list, a layout helper, a
 * CHK string and an auto-test list.
 */
package com.melrolia.fqc;

import android.app.Application;

import com.melrolia.fqc.activity.AutoTestController;
import com.melrolia.fqc.utility.LayoutResourceHelper;

import java.util.ArrayList;

public class FQCApplication extends Application {
	public ArrayList<FQCSystemProperty> FQCSystemPropertyList;
	public LayoutResourceHelper currentLayoutResourceHelper;
	public String CHK = "CHK";
	public ArrayList<AutoTestController> gAutoTestList = new ArrayList<AutoTestController>();

}
