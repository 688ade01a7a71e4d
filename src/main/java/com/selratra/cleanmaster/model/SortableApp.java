package com.selratra.cleanmaster.model;

import android.graphics.drawable.Drawable;

/**
 * Sorts by label first, then by memory size, largest first.
 */
public class SortableApp implements Comparable
{
    @Override
    public int compareTo(Object another)
    {
        // Throws ClassCastException if the other object is not a SortableApp.
        return compareByLabelThenSize((SortableApp)another);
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
     * Labels ascend. Among equal labels, the larger memorySize comes first. A null label throws.
     */
    public int compareByLabelThenSize(SortableApp another)
    {
        if (label.compareTo(another.label) == 0)
        {
            if (memorySize < another.memorySize)
                return 1;
            else if (memorySize == another.memorySize)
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
    public long memorySize;
    public boolean checked;
    public boolean selected = true;
}
