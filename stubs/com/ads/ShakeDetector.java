/*
 * Stand-in for the ad SDK's shake detector, written for this project: start() and stop() turn
 * detection on and off, reset() clears its state. No sensor is read here.
 */
package com.ads;

import android.os.SystemClock;

public class ShakeDetector {
	private boolean detecting;
	private long startedAt;

	public void start() {
		detecting = true;
		startedAt = SystemClock.uptimeMillis();
	}

	public void stop() {
		detecting = false;
	}

	public void reset() {
		startedAt = 0;
	}
}
