/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.melrolia.fqc.utility;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable e) {
        super(e);
    }
}
