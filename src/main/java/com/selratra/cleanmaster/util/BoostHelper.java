package com.selratra.cleanmaster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class BoostHelper {

	/**
	 * Stops the background processes of the running apps, leaving out system apps and this app.
	 */
	public static void boost(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			for (String packageName : process.pkgList) {
				if (packageName.equals(context.getPackageName()))
					continue;
				try {
					if ((pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						am.killBackgroundProcesses(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					// gone since the list was taken
				}
			}
		}
	}
}
