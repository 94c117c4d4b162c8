/*
 * Stand-in for the phone maker's extension service, a device service that the LED screens reach
 * by reflection through the system class loader. It keeps the state that the start and stop calls
 * set, so that a run can see the LED and the keyboard light go on and off.
 */
package com.melrolia.android;

public class FihExtService {
    private static final FihExtService sInstance = new FihExtService();
    private volatile boolean mFQCLedOn = false;
    private volatile boolean mKeyBoardLedOn = false;

    public static FihExtService getInstance() {
        return sInstance;
    }

    public void StartFQCLedTesting() {
        mFQCLedOn = true;
    }

    public void StopFQCLedTesting() {
        mFQCLedOn = false;
    }

    public void StartKeyBoardLedTesting() {
        mKeyBoardLedOn = true;
    }

    public void StopKeyBoardLedTesting() {
        mKeyBoardLedOn = false;
    }

    public boolean isFQCLedOn() {
        return mFQCLedOn;
    }

    public boolean isKeyBoardLedOn() {
        return mKeyBoardLedOn;
    }
}
