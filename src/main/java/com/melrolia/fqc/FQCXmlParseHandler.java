/*
 * SAX handler that turns the FQC XML configuration into default SharedPreferences entries, an
 * ordered map of enabled test items, and the application's list of FQCSystemProperty checks. While
 * parsing, mLocalName holds the underscore-joined path of open elements: root fqcsetting, child
 * ShowALS and grandchild Threshold give fqcsetting_ShowALS_Threshold. tagStack holds the same
 * names, one per level. startElement extends both and endElement trims both. Nothing is stored
 * until endDocument commits the editor.
 */
package com.melrolia.fqc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrolia.fqc.utility.FQCLog;
import com.melrolia.fqc.utility.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FQCXmlParseHandler extends DefaultHandler {
    private static final String ENABLE = "enable";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String TRUE_STRING = "true";
    private static final String FQC_PROJECT = "project";
    public static final String TAG = "FQCXmlParseHandler";
    private Context mContext;
    private FQCApplication mFQCApplication;
    public static final String FQCSETTING = "fqcsetting";
    public static final String FQC_VERSION = "version";
    public static final String FQC_COUNTDOWN = "countup";
    public static final String FQC_LANGUAGE = "language";
    public static final String FQC_FIRST = "first";
    public static final String FQC_CONFIG = "config";

    /**
     * Raw Stack of open element names. Index 0 is the root and index 1 is the root's current
     * child, which startElement checks for DeviceProperties.
     */
    Stack tagStack = new Stack();

    /**
     * Cleared after the first element whose local name equals its qualified name. startDocument
     * does not reset it, so a second parse with the same handler records no project attributes.
     */
    private boolean mCheckTitleAttr = true;
    private boolean mStart = true;
    private String mLocalName = "";
    /**
     * Maps each test item's element name to its name or value attribute, in document order. A
     * repeated element name replaces the value but keeps its first position.
     */
    LinkedHashMap<String, String> mMap = new LinkedHashMap<String, String>();

    SharedPreferences mPrefs;
    SharedPreferences.Editor mPrefsEdit;

    FQCXmlParseHandler(Context context) {
        this.mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPrefsEdit = mPrefs.edit();
    }

    @Override
    public void endDocument() throws SAXException {
        FQCLog.Logv("endDocument");
        Log.i("dana fqc config", "mPrefsEdit.commit();");
        mPrefsEdit.commit();
        // A fresh editor, so later commits through it (setFirstLaunch, setConfigPath) keep the
        // parsed values.
        mPrefsEdit = mPrefs.edit();
        super.endDocument();
    }

    @Override
    public void startDocument() throws SAXException {
        FQCLog.Logv("startDocument");
        tagStack = new Stack();

        // The cast needs the app's Application class to be FQCApplication. Each parse starts the
        // system property list afresh, and startElement appends to it.
        mFQCApplication = (FQCApplication) mContext.getApplicationContext();
        mFQCApplication.FQCSystemPropertyList = new ArrayList<FQCSystemProperty>();
        super.startDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        FQCLog.Logv("endElement:uri=" + uri + "@@localName=" + localName + "@@qName=" + qName);
        tagStack.pop();
        // Computes how much of the path to keep once this element's name is removed. The root has
        // no leading underscore; every other level drops one extra character. Example: closing
        // ShowALS in fqcsetting_ShowALS gives 18 - 7 - 1 = 10, leaving fqcsetting. Closing the
        // root gives 0, so the else branch logs and the path stays as it is.
        int draplength;
        if (FQCSETTING.equals(localName))
            draplength = mLocalName.length() - localName.length();
        else
            draplength = mLocalName.length() - localName.length() - 1;
        if (draplength > 0) {
            mLocalName = mLocalName.substring(0, draplength);
        } else {
            FQCLog.Logv("endElement:XML error" + uri + "@@localName=" + localName + "@@qName=" + qName);
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        Log.i("dana fqc config", "startElement");
        tagStack.push(localName);

        // Stores the project, version, countup and language attributes of the first matching
        // element, normally the root, under keys such as fqcsetting_version.
        if (mCheckTitleAttr && localName.equals(qName)) {
            mCheckTitleAttr = false;
            mPrefsEdit.putString(FQCSETTING + "_" + FQC_PROJECT, attributes.getValue(FQC_PROJECT));
            mPrefsEdit.putString(FQCSETTING + "_" + FQC_VERSION, attributes.getValue(FQC_VERSION));
            mPrefsEdit.putString(FQCSETTING + "_" + FQC_COUNTDOWN, attributes.getValue(FQC_COUNTDOWN));
            mPrefsEdit.putString(FQCSETTING + "_" + FQC_LANGUAGE, attributes.getValue(FQC_LANGUAGE));
        }

        StringBuilder sb = new StringBuilder(mLocalName);
        // direct children of the root element are test items
        boolean isTestingItem = FQCSETTING.equals(mLocalName);
        if (mStart == false) {
            sb.append("_");
        } else {
            mStart = false;
        }
        sb.append(localName);
        mLocalName = sb.toString();
        FQCLog.Logv("startElement:uri=" + uri + "@@localName=" + localName + "@@qName=" + qName);

        // Only elements with enable="true", in any case, write anything. Other elements just
        // extend the path.
        if (TRUE_STRING.equalsIgnoreCase(attributes.getValue(ENABLE))) {
            String name = "";
            try {
                name = attributes.getValue(NAME);
                LogHelper.i(TAG, "FQCXML attributes.getValue(NAME)=" + name);

                if (name != null && name.equalsIgnoreCase("")) {
                    // not found
                }
                // A non-empty value attribute replaces the name attribute, so value takes
                // precedence when both are present.
                try {
                    String value = attributes.getValue(VALUE);
                    if (value != null && !value.equalsIgnoreCase("")) {
                        name = value;
                        LogHelper.i(TAG, "FQCXML NAME not found, try: attributes.getValue(VALUE)=" + name);
                    }
                } catch (Exception e) {
                    LogHelper.i(TAG, "FQCXML NAME and VALUE not found, FAIL=" + e.toString());
                }
            } catch (Exception e) {
                LogHelper.i(TAG, "FQCXML NAME and VALUE not found, FAIL=" + e.toString());
            }

            // This check comes first, so any enabled element with neither attribute, a test item
            // included, is stored as boolean true under its full path and never reaches mMap.
            if (name == null)
                mPrefsEdit.putBoolean(sb.toString(), true);
            else if (isTestingItem) {
                Log.i("FQC dana", "isTestingItem,. localName=" + localName + "  name=" + name);
                mMap.put(localName, name);
                // FactoryReset is also flagged under the plain key FactoryReset, outside the
                // fqcsetting path scheme.
                if (localName.equalsIgnoreCase("FactoryReset")) {
                    mPrefsEdit.putBoolean("FactoryReset", true);
                }
            } else {
                try {
                    // At root depth the stack has one entry, so elementAt(1) throws and the catch
                    // below only logs. Under DeviceProperties the name attribute serves as both
                    // property name and path, and the enable flag is always true here because of
                    // the check above.
                    if (((String) this.tagStack.elementAt(1)).equalsIgnoreCase("DeviceProperties")) {
                        Log.i("FQC dana", "\n Element: [" + qName + "] Start Parsing!");
                        for (int i = 0; i < attributes.getLength(); i++) {
                            LogHelper.i(TAG, "\t AttributesName:" + attributes.getLocalName(i)
                                    + " AttributesValue:" + attributes.getValue(i));
                        }
                        LogHelper.i(TAG, "\tAttributesName:name AttributesValue:" + attributes.getValue("name"));
                        LogHelper.i(TAG, "\tAttributesName:PropertyPath AttributesValue:" + attributes.getValue("name"));
                        LogHelper.i(TAG, "\tAttributesName:PropertyValue AttributesValue:" + attributes.getValue("value"));
                        LogHelper.i(TAG, "\tAttributesName:enable AttributesValue:" + attributes.getValue("enable"));
                        FQCSystemProperty mFQCSystemProperty = new FQCSystemProperty(attributes.getValue("name"),
                                attributes.getValue("name"), attributes.getValue("value"), attributes.getValue("enable")
                                .equalsIgnoreCase("true"));
                        mFQCApplication.FQCSystemPropertyList.add(mFQCSystemProperty);
                    } else {
                        // Other enabled elements are stored as strings under their full path, such
                        // as fqcsetting_ShowALS_Threshold, which is the key format
                        // FQCParamsByConfigHelper reads.
                        mPrefsEdit.putString(sb.toString(), name);
                    }

                } catch (Exception e) {
                    LogHelper.i(TAG, "is NOT TestingItem,. get ConfigDeviceParity FAIL=" + e.toString());
                    e.printStackTrace();
                }
            }
        }
        super.startElement(uri, localName, qName, attributes);
    }

    /**
     * Returns the live map, not a copy. Parsing fills it, and startDocument never clears it.
     */
    public LinkedHashMap<String, String> getTestItem() {
        return mMap;
    }

    @Deprecated
    public void setFirstLaunch() {
        mPrefsEdit.putBoolean(FQC_FIRST, true);
        mPrefsEdit.commit();
    }

    @Deprecated
    public void setConfigPath(String path) {
        mPrefsEdit.putString(FQC_CONFIG, path);
        mPrefsEdit.commit();
    }

    /**
     * Clears every key in the default shared preferences, not only those this handler wrote, and
     * then drops the editor. A later parse or setter on this handler has no editor to write
     * through.
     */
    public void clearFQCConfigData() {
        mPrefsEdit.clear();
        mPrefsEdit.commit();
        mPrefsEdit = null;
    }
}
