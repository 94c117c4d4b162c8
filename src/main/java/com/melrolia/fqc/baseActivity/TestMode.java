package com.melrolia.fqc.baseActivity;

/**
 * A Runnable so the activity can post itself to a Handler. run() produces the automatic result.
 */
public interface TestMode extends Runnable {
    /**
     * Used both as the dialog's default button type and as the type finishDialog receives.
     */
    public static final int AUTO_TEST_FAIL = -2;
    public static final int AUTO_TEST_PASS = -1;

    /**
     * @return the test mode
     */
    public int getTestMode();

    /**
     * @return the test elapse time
     */
    public int getTestElapsedTime();

    /**
     * Schedules the automatic result dialog when running an auto test.
     */
    public void finishTest();

    public void setTestMode();

    /**
     * @return the back up title
     */
    public String getBackupTitle();

}
