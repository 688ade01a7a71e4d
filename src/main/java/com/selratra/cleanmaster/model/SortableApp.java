package com.selratra.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * Sorts by label first, then by most recent use.
 */
public class SortableApp implements Comparable
{
    @Override
    public int compareTo(Object another)
    {
        // Throws ClassCastException if the other object is not a SortableApp.
        SortableApp _another = (SortableApp)another;
        return compareByNameThenTime(_another);
    }

    public SortableApp()
    {

    }

    public SortableApp(String name, int position, int index)
    {
        this.label = name;
        this.position = position;
        this.index = index;
    }

    /**
     * Labels ascend. Among equal labels, the larger lastUsedTime comes first. A null label throws.
     */
    public int compareByNameThenTime(SortableApp another)
    {
        if (label.compareTo(another.label) == 0)
        {
            if (lastUsedTime < another.lastUsedTime)
                return 1;
            else if (lastUsedTime == another.lastUsedTime)
                return 0;
            else
                return -1;
        }
        return label.compareTo(another.label);
    }

    public String name;
    public int position;
    public int index;
    public Drawable icon;
    public String label;
    public long lastUsedTime;
    public boolean checked;
    public boolean selected = true;
}
