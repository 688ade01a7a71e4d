/*
 * Answers small questions about the device: whether the UI language is Chinese, whether the
 * manufacturer matches one exact brand string, and which API level it runs.
 */
package com.selratra.cleanmaster.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

@SuppressLint("NewApi")
public class PlatformHelper {
	public static boolean isChineseLocale(Context context) {
		// Starts as true, so a failure to read the configuration reports a Chinese locale.
		boolean isChina = true;
		try {
			Configuration config = context.getResources().getConfiguration();
			isChina = config.locale.getLanguage().endsWith("zh");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return isChina;
	}

	public static boolean isXiaomiDevice() {
		try {
			String brand = Build.MANUFACTURER;
			if (brand.equals("Xiaomi"))
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	public static int getSdkVersion() {
		int version = Build.VERSION.SDK_INT;
		try {
			// Parses the legacy string form of the API level; if parsing fails, SDK_INT is kept.
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return version;
	}
}
