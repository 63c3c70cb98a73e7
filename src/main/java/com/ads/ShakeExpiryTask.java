/*
 * Runnable that ends shake-ad detection when run: it logs the expiry, then stops and resets the
 * given ShakeDetector.
 */
package com.ads;

final class ShakeExpiryTask implements Runnable {
    private ShakeDetector detector;

    ShakeExpiryTask(ShakeDetector detector, AdController controller) {
        this.detector = detector;
    }

    @Override
    public final void run() {
        AdLog.i("LBAdController", "shake ad detection expires");
        detector.stop();
        detector.reset();
    }
}
