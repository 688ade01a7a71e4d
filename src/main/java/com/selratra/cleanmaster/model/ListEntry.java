package com.selratra.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * Row showing count out of total. Entries start checked.
 */
public class ListEntry
{
    public int count;
    public Drawable icon;
    public String label;
    public int total;
    public boolean checked = true;
}
