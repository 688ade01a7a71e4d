package com.selratra.cleanmaster.model;

import java.io.Serializable;

/**
 * entry is the package name and applabel is the display name.
 */
public class RunningAppInfo implements Serializable
{
    public int mAppIndex;
    public String mStrPackAgeName;
    public String mStrAppName;
    public boolean isRuning;

    public RunningAppInfo(String entry, String applabel)
    {
        mStrPackAgeName = entry;
        mStrAppName = applabel;
        // Every instance starts out marked as not running.
        isRuning = false;
    }
}
