package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (see MobileAds). Of its calls, only onAdFailedToLoad
 * ever comes.
 */
public abstract class AdListener {

	/** The ad loaded. */
	public void a() {
	}

	/** The ad opened. */
	public void b() {
	}

	/** The ad closed. */
	public void c() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
