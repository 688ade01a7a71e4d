package com.pgyersdk.update;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONObject;

/**
 * Stand-in for Pgyer's update listener. The latest build is described by a JSON object
 * {"versionCode": "2", "versionName": "1.1", "downloadURL": "http://...", "releaseNote": "..."}.
 */
public abstract class UpdateManagerListener {

	/** The version code of the build last downloaded. */
	static String localBuildNumber;

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** Null when the text is no such JSON object. */
	public static AppBean getAppBeanFromString(String result) {
		try {
			JSONObject json = new JSONObject(result);
			return new AppBean(json.getString("versionCode"), json.optString("versionName"),
					json.optString("downloadURL"), json.optString("releaseNote"));
		} catch (Exception e) {
			return null;
		}
	}

	public static void updateLocalBuildNumber(String result) {
		AppBean appBean = getAppBeanFromString(result);
		if (appBean != null) {
			localBuildNumber = appBean.getVersionCode();
		}
	}
}
