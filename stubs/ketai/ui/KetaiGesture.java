/*
 * Working replacement for the Ketai library's KetaiGesture, written for this project from its
 * callers: it hands the sketch's touch events to an Android GestureDetector.
 */
package ketai.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import processing.core.PApplet;

public class KetaiGesture {
	private final GestureDetector detector;

	public KetaiGesture(PApplet parent) {
		detector = new GestureDetector(parent, new GestureDetector.SimpleOnGestureListener());
	}

	public boolean surfaceTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
