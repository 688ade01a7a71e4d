package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (see MobileAds): carries nothing.
 */
public class AdRequest {

	public static class Builder {
		/** Builds the request. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
