/*
 * Reads version and memory figures: the app's version name from the package manager, available
 * memory from ActivityManager, and total memory from the first line of /proc/meminfo.
 */
package com.selratra.cleanmaster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class SystemInfoUtils {
    public static List<String[]> procRows = null;

    /**
     * Falls back to "1.0" only when the lookup throws.
     */
    public static String getVersionName(Context context) {
        String result = "1.0";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getAvailableMemory(Context context)
    {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Takes the second whitespace-separated field of the first line as kibibytes and multiplies it
     * by 1024 as a long. Any read or parse failure returns 0. Example: "MemTotal: 2048000 kB"
     * gives 2097152000.
     */
    public static long getTotalMemory(Context context)
    {
        long memory = 0L;
        try
        {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            String firstLine = bufferedReader.readLine();
            // Splitting on runs of whitespace keeps the label in field 0 and the number in field
            // 1, however wide the padding.
            String[] fields = firstLine.split("\\s+");
            for (String num : fields) {}

            // total Memory
            memory = Integer.valueOf(fields[1]).intValue();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory*1024;
    }
}
