/*
 * Mutable bean for one named entry with an icon, enabled and system flags, and a component string.
 * ReceiverUtils fills it with a label and a semicolon-joined list of package/class names for every
 * receiver that shares that label.
 */
package com.selratra.cleanmaster.model;

import android.graphics.drawable.Drawable;

public class StartupItem
{
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getComponentName() {
        return componentName;
    }

    /**
     * May hold several "package/class" pairs joined by ";" when entries are grouped, as
     * ReceiverUtils builds it.
     */
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    private String packageName;
    private String label;
    private Drawable icon;
    public boolean enabled;
    public boolean system;
    private String componentName;
}
