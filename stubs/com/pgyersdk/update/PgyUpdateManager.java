package com.pgyersdk.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.javabean.AppBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Pgyer's update check (the outside service is not available here). It reads the
 * latest build's JSON (see UpdateManagerListener) from the URL in the system property
 * "pgyer.update.url" (a server on this machine, say) and compares its version code with the
 * installed one: a newer build gives onUpdateAvailable(json), anything else (no property, a
 * failed request, the same or an older build) onNoUpdateAvailable(), on the main thread.
 */
public class PgyUpdateManager {

	public static final String URL_PROPERTY = "pgyer.update.url";

	public static void register(Activity activity, final UpdateManagerListener listener) {
		final String url = System.getProperty(URL_PROPERTY);
		final Context context = activity.getApplicationContext();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String latest = null;
				try {
					if (url != null) {
						String json = read(url);
						AppBean appBean = UpdateManagerListener.getAppBeanFromString(json);
						int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						if (appBean != null && Integer.parseInt(appBean.getVersionCode()) > installed) {
							latest = json;
						}
					}
				} catch (Exception e) {
					latest = null;
				}
				final String result = latest;
				mainHandler.post(new Runnable() {
					public void run() {
						if (result != null) {
							listener.onUpdateAvailable(result);
						} else {
							listener.onNoUpdateAvailable();
						}
					}
				});
			}
		}.start();
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
