package com.selratra.cleanmaster.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * Holder for one installed app. Defaults keep label and packageName non-null, the CPU share at
 * zero and the app checked.
 */
public class AppData
{
    /** 包信息 */
    public ApplicationInfo appInfo;

    /** 应用名 */
    public String label = "";

    /** 包名 */
    public String packageName = "";

    /** 耗电量（CPU 占比） */
    public double batteryPercent = 0;

    /** 应用图标 */
    public Drawable icon = null;

    public boolean running = false;

    public boolean system = false;

    public int type = 0;

    public boolean checked = true;
}
