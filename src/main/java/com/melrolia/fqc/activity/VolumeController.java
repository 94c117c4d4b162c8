/*
 * A test item that keeps a step counter starting at zero; increaseNowStep adds one and getNowStep
 * reads it, while getTestItemText returns null.
 */
package com.melrolia.fqc.activity;

import android.content.Context;

public class VolumeController extends TestItem
{

    private int nowStep= 0;

    public VolumeController(Context mContext)
    {
        super(mContext);
    }

    @Override
    public String getTestItemText()
    {

        return null;
    }
    public void increaseNowStep()
    {
        nowStep++;
    }
    public int getNowStep()
    {
        return nowStep;
    }
}
