/*
 * Stand-in for the ad SDK's listener, written for this project: the callbacks that Menu overrides.
 */
package com.ads;

public interface AdListener {
	void onAdAlreadyCompleted();
	void onAdCached();
	void onAdClicked();
	void onAdClosed();
	void onAdCompleted();
	void onAdFailed();
	void onAdLoaded();
	void onAdPaused();
	void onAdProgress();
	void onAdResumed();
}
