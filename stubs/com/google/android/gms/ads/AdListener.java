package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (see MobileAds). Of its calls, only onAdFailedToLoad
 * ever comes.
 */
public abstract class AdListener {

	/** The ad loaded. */
	public void onAdLoaded() {
	}

	/** The ad opened. */
	public void onAdOpened() {
	}

	/** The ad closed. */
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
