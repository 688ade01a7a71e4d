package com.selratra.cleanmaster.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * Holder for one installed app. Defaults keep label and packageName non-null and size at zero.
 */
public class AppData
{
    /** 包信息 */
    public ApplicationInfo appInfo;

    /** 应用名 */
    public String label = "";

    /** 包名 */
    public String packageName = "";

    /** 应用大小 */
    public double size = 0;

    /** 应用图标 */
    public Drawable icon = null;

    public boolean selected = false;

    public boolean system = false;

    public int count = 0;

    public boolean visible = true;
}
