/*
 * Stand-in for the ad SDK's controller, written for this project: no network, and no ad is ever
 * shown. loadAd() logs the request and opens the shake window, which ShakeExpiryTask closes. The
 * listener is never called from here.
 */
package com.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdController {
	private static final String TAG = "LBAdController";
	private static final long SHAKE_WINDOW_MILLIS = 10000;

	private final String sectionId;
	private final ShakeDetector detector = new ShakeDetector();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdController(Context context, String sectionId, AdListener listener) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		AdLog.i(TAG, "ad requested for section " + sectionId);
		detector.start();
		handler.postDelayed(new ShakeExpiryTask(detector, this), SHAKE_WINDOW_MILLIS);
	}

	public void onBackPressed() {
		AdLog.i(TAG, "back pressed in section " + sectionId);
	}
}
