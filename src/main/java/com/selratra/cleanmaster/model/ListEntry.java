package com.selratra.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * Row showing selectedCount out of count. Entries start checked.
 */
public class ListEntry
{
    public int count;
    public Drawable icon;
    public String label;
    public int selectedCount;
    public boolean checked = true;
}
