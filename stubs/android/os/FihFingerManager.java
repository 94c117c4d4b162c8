/*
 * Stand-in for the phone maker's fingerprint service ("fpmanager"), a device that cannot be had
 * here. It answers the self-test with the result it was built with and shows a blank image.
 * Whoever plays the phone (the start example, a test) registers it as the framework would.
 */
package android.os;

import android.graphics.Bitmap;

public class FihFingerManager {
    private final int mSelfTestResult;

    public FihFingerManager(int selfTestResult) {
        mSelfTestResult = selfTestResult;
    }

    /**
     * 0 when the sensor passes its self-test with these bad-block limits.
     */
    public int selfTestDetail(int badBlkVal, int badBlkNum) {
        return mSelfTestResult;
    }

    public Bitmap getPreviewImage() {
        return Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
    }

    public void disconnect() {
    }
}
