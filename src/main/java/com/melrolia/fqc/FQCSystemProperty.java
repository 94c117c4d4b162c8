/*
 * Holds one device property check: an expected value from configuration, and the value read from
 * Android's SystemProperties at a given path. getPropertyParity does the read and the comparison.
 * It stores the live value in SystemPropertyValueSys and sets ParityCheckResult on a match. The
 * setters let callers replace any part before or after a check. The constructor does not set
 * CommandSetId, so it stays 0 until setCommandSetId is called.
 */
package com.melrolia.fqc;

import android.os.SystemProperties;

public class FQCSystemProperty {
    private int CommandSetId;
    private String SystemPropertyName = "";
    private String SystemPropertyPath = "";
    private String SystemPropertyValueCfg = "";
    private String SystemPropertyValueSys = "";
    private Boolean EnableParityCheck = false;
    private Boolean ParityCheckResult = false;

    public int getCommandSetId() {
        return CommandSetId;
    }

    public void setCommandSetId(int commandSetId) {
        CommandSetId = commandSetId;
    }

    public String getSystemPropertyPath() {
        return SystemPropertyPath;
    }

    public void setSystemPropertyPath(String systemPropertyPath) {
        SystemPropertyPath = systemPropertyPath;
    }

    public Boolean getEnableParityCheck() {
        return EnableParityCheck;
    }

    public void setEnableParityCheck(Boolean enableParityCheck) {
        EnableParityCheck = enableParityCheck;
    }

    public Boolean getParityCheckResult() {
        return ParityCheckResult;
    }

    public void setParityCheckResult(Boolean parityCheckResult) {
        ParityCheckResult = parityCheckResult;
    }

    public String getSystemPropertyValueCfg() {
        return SystemPropertyValueCfg;
    }

    public void setSystemPropertyValueCfg(String systemPropertyValueCfg) {
        SystemPropertyValueCfg = systemPropertyValueCfg;
    }

    public String getSystemPropertyValueSys() {
        return SystemPropertyValueSys;
    }

    public void setSystemPropertyValueSys(String systemPropertyValueSys) {
        SystemPropertyValueSys = systemPropertyValueSys;
    }

    public String getSystemPropertyName() {
        return SystemPropertyName;
    }

    public void setSystemPropertyName(String systemPropertyName) {
        SystemPropertyName = systemPropertyName;
    }

    /**
     * Name and path are separate arguments, and the parse handler in this package passes the same
     * XML name attribute for both.
     */
    public FQCSystemProperty(String _SystemPropertyName, String _SystemPropertyPath, String _SystemPropertyValueCfg,
                             Boolean _EnableParityCheck) {
        SystemPropertyName = _SystemPropertyName;
        SystemPropertyPath = _SystemPropertyPath;
        SystemPropertyValueCfg = _SystemPropertyValueCfg;
        EnableParityCheck = _EnableParityCheck;
    }

    /**
     * Returns true without reading anything when parity checking is disabled. Otherwise it
     * compares ignoring case: configured "true" against live "TRUE" gives true, and "1" against
     * "0" gives false. A mismatch returns false but does not reset ParityCheckResult, so that
     * field can still hold true from an earlier match.
     */
    public boolean getPropertyParity() {
        if (EnableParityCheck) {
            try {
                // Overwrites the stored live value on every enabled check. If the read throws, the
                // method returns false and the previous stored value stays.
                SystemPropertyValueSys = SystemProperties.get(SystemPropertyPath);
            } catch (Exception e) {
                // default value for fail case
                return false;
            }

            if (SystemPropertyValueCfg.equalsIgnoreCase(SystemPropertyValueSys)) {
                return (ParityCheckResult = true);
            } else {
                return false;
            }

        }

        return true;
    }
}
