package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (an ad service is not rebuilt here): initialising does nothing,
 * and no ad is ever served.
 */
public class MobileAds {

	/** Initialises the SDK with the app's id. */
	public static void initialize(Context context, String appId) {
	}
}
