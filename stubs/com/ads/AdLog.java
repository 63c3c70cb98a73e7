/*
 * Stand-in for the ad SDK's log, written for this project: Android's log.
 */
package com.ads;

import android.util.Log;

public final class AdLog {
	private AdLog() {
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
