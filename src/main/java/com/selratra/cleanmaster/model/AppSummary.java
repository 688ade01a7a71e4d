package com.selratra.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * Name, package and icon only, without AppData's share or check state.
 */
public class AppSummary
{
    /** 应用名 */
    public String label;

    /** 包名 */
    public String packageName;

    /** 应用图标 */
    public Drawable icon;
}
