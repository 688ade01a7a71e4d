/*
 * Lists the receivers registered for the boot-completed broadcast, disabled ones included, and
 * merges consecutive results with the same display label into one StartupItem. Each item takes its
 * label, icon, enabled and system flags from the first receiver in its run. Its component string
 * joins every receiver of the run as package/class pairs separated by semicolons.
 */
package com.selratra.cleanmaster.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.selratra.cleanmaster.model.StartupItem;

import java.util.ArrayList;
import java.util.List;

public class ReceiverUtils
{
    public static List<StartupItem> getBootReceivers(Context context)
    {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED),
                PackageManager.GET_DISABLED_COMPONENTS);

        List<StartupItem> bootReceivers = new ArrayList<StartupItem>();

        // An empty query result returns an empty list; otherwise the first receiver seeds the
        // pending group.
        if (list.size() > 0)
        {
            String lastLabel = list.get(0).loadLabel(pm).toString();
            String lastComponent = list.get(0).activityInfo.packageName
                    + "/" + list.get(0).activityInfo.name;
            Drawable icon = list.get(0).loadIcon(pm);
            // A receiver counts as enabled unless its setting is explicitly disabled, so the
            // default state also counts as enabled.
            boolean enabled = pm
                    .getComponentEnabledSetting(new ComponentName(
                            list.get(0).activityInfo.packageName,
                            list.get(0).activityInfo.name)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            boolean system = (list.get(0).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

            for (int i = 1; i < list.size(); i++)
            {
                StartupItem bootReceiver = new StartupItem();

                // Only adjacent equal labels merge; the same label appearing again after a
                // different one starts a new item. Example: labels A, A, B give two items, A with
                // two components and B with one.
                if (lastLabel.equals(list.get(i).loadLabel(pm).toString()))
                {
                    lastComponent += ";" + list.get(i).activityInfo.packageName + "/" + list.get(i).activityInfo.name;
                }
                else
                {
                    bootReceiver.setLabel(lastLabel);
                    bootReceiver.setEnabled(enabled);
                    bootReceiver.setSystem(system);
                    bootReceiver.setIcon(icon);
                    bootReceiver.setComponentName(lastComponent);

                    bootReceivers.add(bootReceiver);

                    lastLabel = list.get(i).loadLabel(pm).toString();
                    lastComponent = list.get(i).activityInfo.packageName + "/" + list.get(i).activityInfo.name;
                    icon = list.get(i).loadIcon(pm);
                    enabled = pm
                            .getComponentEnabledSetting(new ComponentName(
                                    list.get(i).activityInfo.packageName, list
                                    .get(i).activityInfo.name)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    system = (list.get(i).activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                }
            }

            // The loop never adds the last pending group, so it is added here; a single result
            // gives one item.
            StartupItem bootReceiver = new StartupItem();
            bootReceiver.setLabel(lastLabel);
            bootReceiver.setEnabled(enabled);
            bootReceiver.setSystem(system);
            bootReceiver.setIcon(icon);
            bootReceiver.setComponentName(lastComponent);

            bootReceivers.add(bootReceiver);
        }

        return bootReceivers;
    }

}
