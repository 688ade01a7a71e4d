package com.selratra.cleanmaster.model;

import java.io.Serializable;

/**
 * packageName is the package name and appLabel is the display name.
 */
public class RunningAppInfo implements Serializable
{
    public int mAppIndex;
    public String mStrPackAgeName;
    public String mStrAppName;
    public boolean isRuning;

    public RunningAppInfo(String packageName, String appLabel)
    {
        mStrPackAgeName = packageName;
        mStrAppName = appLabel;
        // Every instance starts out marked as not running.
        isRuning = false;
    }
}
