/*
 * Robolectric tests of Menu around pauses, ad clicks, the ad controller's shake window and touches
 * passed through MyScrollView. Their time checks rest on frames() advancing 16 ms of looper time
 * per frame, so frames run while paused must not reach the game timer.
 */
package com.calbetro.android.flexytower;

import static com.calbetro.android.flexytower.Sketch.choose;
import static com.calbetro.android.flexytower.Sketch.drop;
import static com.calbetro.android.flexytower.Sketch.field;
import static com.calbetro.android.flexytower.Sketch.frames;
import static com.calbetro.android.flexytower.Sketch.mainItem;
import static com.calbetro.android.flexytower.Sketch.planetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.calbetro.android.processing.widgets.MyScrollView;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	/** A time game on the Moon whose countdown has run for about a second. */
	private static Menu timeGameUnderWay(Menu menu) {
		choose(menu, 200, mainItem(1));
		choose(menu, 200, planetItem(0));
		drop(menu, 200, 450);
		// 62 frames, about one second of countdown, leave the timer near 59.
		frames(62);
		return menu;
	}

	@Test
	public void pauseStopsMusicAndFramesAndResumeChargesNoPausedTime() {
		ActivityController<Menu> controller = Sketch.launch();
		Menu menu = controller.get();
		controller.pause();
		assertFalse(Menu.mainPlayer.isPlaying());
		int frameCount = menu.frameCount;
		frames(60);
		// While paused, no frame is drawn.
		assertEquals(frameCount, menu.frameCount);
		controller.resume();
		assertTrue(Menu.mainPlayer.isPlaying());
		frames(5);
		assertTrue(menu.frameCount > frameCount);

		timeGameUnderWay(menu);
		controller.pause();
		frames(600);
		controller.resume();
		frames(62);
		// About one second before the pause and one after give 58; the 600 paused frames, about
		// 9.6 s, are not charged.
		assertEquals(58.0, Sketch.<BigDecimal>field(menu, "gameTimer").doubleValue(), 0.15);
	}

	@Test
	public void backAfterAnAdClickResumesInsteadOfLeaving() {
		Menu menu = timeGameUnderWay(Sketch.launch().get());
		// An ad click halts frames as a pause does and sets inLeadBolt.
		menu.onAdClicked();
		assertTrue(field(menu, "inLeadBolt"));
		int frameCount = menu.frameCount;
		frames(600);
		assertEquals(frameCount, menu.frameCount);

		menu.onBackPressed();
		// Back during the ad returns to the time game's state, 21, rather than leaving the app.
		assertEquals(21, (int) field(menu, "currentState"));
		assertFalse(field(menu, "inLeadBolt"));
		// The ad controller has logged a back press twice by now.
		assertEquals(2, ShadowLog.getLogsForTag("LBAdController").stream().filter(l -> l.msg.startsWith("back pressed")).count());
		frames(62);
		assertTrue(menu.frameCount > frameCount);
		assertEquals(58.0, Sketch.<BigDecimal>field(menu, "gameTimer").doubleValue(), 0.15);
	}

	@Test
	public void shakeDetectionEndsWithTheAdsShakeWindow() {
		Menu menu = Sketch.launch().get();
		Object detector = field(field(menu, "lbBanner"), "detector");
		assertTrue(field(detector, "detecting"));
		assertTrue((long) field(detector, "startedAt") > 0);
		// 700 frames are 11.2 s, past the ad controller's 10 s shake window, whose expiry stops
		// detection and resets its start time.
		frames(700);
		assertFalse(field(detector, "detecting"));
		assertEquals(0L, (long) field(detector, "startedAt"));
	}

	@Test
	public void scrollViewHandsEveryTouchToTheSketch() {
		Menu menu = Sketch.launch().get();
		MyScrollView scroll = new MyScrollView(menu);
		float y = mainItem(3) * menu.height / 600F;
		// x = 200 is the design width's centre; y is the scaled centre of the credits item, so
		// this press selects state 40.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200 * menu.width / 400F, y, 0));
		assertEquals(Math.round(y), menu.mouseY, 1);
		assertEquals(40, (int) field(menu, "wantedState"));
		// A move's raw coordinates reach the sketch unscaled: mouseY becomes 40.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
		assertEquals(40, menu.mouseY);
	}
}
