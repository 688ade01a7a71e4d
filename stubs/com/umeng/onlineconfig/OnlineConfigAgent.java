package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

/**
 * Stand-in for Umeng's online parameters (the outside service is not available here). A fetch
 * reads a JSON object of parameters from the URL in the system property "umeng.online.url"
 * (a server on this machine, say), keeps them in the "umeng_online_config" preferences and hands
 * the object to the listener on the main thread. Without the property nothing is fetched.
 */
public class OnlineConfigAgent {

	public static final String URL_PROPERTY = "umeng.online.url";
	private static final String PREFS = "umeng_online_config";
	private static OnlineConfigAgent instance;

	private boolean debugMode;
	private UmengOnlineConfigureListener listener;

	public static synchronized OnlineConfigAgent getInstance() {
		if (instance == null) {
			instance = new OnlineConfigAgent();
		}
		return instance;
	}

	/** Logs each fetch when true. */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
		this.listener = listener;
	}

	/** Fetches the parameters in the background. */
	public void updateOnlineConfig(Context context) {
		final String url = System.getProperty(URL_PROPERTY);
		if (url == null) {
			return;
		}
		final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					final JSONObject json = new JSONObject(out.toString("UTF-8"));
					SharedPreferences.Editor editor = prefs.edit();
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						editor.putString(key, json.optString(key));
					}
					editor.apply();
					if (debugMode) {
						Log.d("OnlineConfigAgent", "online parameters: " + json);
					}
					mainHandler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onDataReceived(json);
							}
						}
					});
				} catch (Exception e) {
					Log.e("OnlineConfigAgent", "fetch failed: " + e);
				}
			}
		}.start();
	}

	/** One parameter from the last fetch, "" when there is none. */
	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/** Low memory: nothing is held in memory beyond the listener, which stays. */
	public void onLowMemory() {
	}
}
