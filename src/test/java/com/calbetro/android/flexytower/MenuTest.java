/*
 * Robolectric tests of the menus: setup on launch, a highlight before each screen opens, presses
 * that hit no item, the planet menus' game settings, the tutorial video activity, the scrolling
 * credits and back navigation. The tests drive Menu only through Sketch's design-space touches and
 * frames and read its private fields by reflection.
 */
package com.calbetro.android.flexytower;

import static com.calbetro.android.flexytower.Sketch.choose;
import static com.calbetro.android.flexytower.Sketch.field;
import static com.calbetro.android.flexytower.Sketch.frames;
import static com.calbetro.android.flexytower.Sketch.mainItem;
import static com.calbetro.android.flexytower.Sketch.planetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import processing.core.PImage;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void launchSetsUpTheMainMenu() {
		Menu menu = Sketch.launch().get();
		frames(3);

		List<String> labels = new ArrayList<String>();
		for (Object item : Sketch.<List<?>>field(menu, "menuElements")) labels.add(field(item, "mMenuText"));
		assertEquals(List.of("High", "Time", "Tutorial", "Credits"), labels);
		assertNotNull(field(menu, "menuFont"));
		// The background image is scaled to the screen's width.
		assertEquals(menu.width, Sketch.<PImage>field(menu, "sfondo").width);
		assertNotNull(field(menu, "btnShare"));
		assertTrue(Menu.mainPlayer.isPlaying());
		assertTrue(ShadowLog.getLogsForTag("LBAdController").get(0).msg.contains("YOUR_LB_BANNER_ID"));
		String path = menu.getDatabasePath(menu.getPackageName() + ".db").getPath();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT gametype, score FROM HighScore", null)) {
			// No score row exists until a game ends.
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void pressOnAnItemHighlightsItThenOpensItsScreen() {
		Menu menu = Sketch.launch().get();
		// drop rather than choose, so the highlight can be watched frame by frame.
		Sketch.drop(menu, 200, mainItem(1));
		frames(40);
		assertEquals(0, (int) field(menu, "currentState"));
		// After 40 frames the press has only set wantedState to 20; the screen hasn't changed yet.
		assertEquals(20, (int) field(menu, "wantedState"));
		frames(40);
		// By 80 frames the time-mode planet menu, state 20, is open.
		assertEquals(20, (int) field(menu, "currentState"));
	}

	@Test
	public void pressThatMissesEveryItemChangesNothing() {
		Menu menu = Sketch.launch().get();
		// These presses fall above the first item, in the gap between items 0 and 1, and left of
		// the items.
		choose(menu, 200, 100);
		choose(menu, 200, 242);
		choose(menu, 20, mainItem(0));
		assertEquals(0, (int) field(menu, "currentState"));
		// -1 is the wantedState value when no item has been pressed.
		assertEquals(-1, (int) field(menu, "wantedState"));
	}

	@Test
	public void planetMenusStartThatPlanetsGame() {
		Menu menu = Sketch.launch().get();
		choose(menu, 200, mainItem(0));
		choose(menu, 200, planetItem(1));
		assertEquals(12, (int) field(menu, "currentState"));
		// Each planet sets its own limits when its game starts: 35 segments here, 5 connections
		// and a 90 s timer below.
		assertEquals(35, (int) field(menu, "mStandardNumberOfSegments"));
		assertNotNull(field(menu, "physics"));

		menu.onBackPressed();
		frames(2);
		choose(menu, 200, mainItem(1));
		choose(menu, 200, planetItem(2));
		assertEquals(23, (int) field(menu, "currentState"));
		assertEquals(5, (int) field(menu, "mStandardMaxConnections"));
		assertEquals(90F, (float) field(menu, "mStandardTimer"), 0);
		assertEquals(90, Sketch.<java.math.BigDecimal>field(menu, "gameTimer").intValue());
	}

	@Test
	public void tutorialPlaysTheVideoAndReturnsToTheMainMenu() {
		ActivityController<Menu> controller = Sketch.launch();
		Menu menu = controller.get();
		choose(menu, 200, mainItem(2));
		Intent started = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());

		controller.pause();
		// Unlike a plain pause, the menu's music keeps playing while the tutorial is in front.
		assertTrue(Menu.mainPlayer.isPlaying());
		ActivityController<VideoPlayer> video = Robolectric.buildActivity(VideoPlayer.class, started).setup();
		MyVideoView view = video.get().findViewById(R.id.player);
		assertTrue(shadowOf(view).getVideoURIString().endsWith("/" + R.raw.tutorialnormal));
		assertEquals(menu.displayWidth, view.getMeasuredWidth());
		// The view measures to the display's size, which MyVideoView's onMeasure takes only from
		// setDimensions.
		assertEquals(menu.displayHeight, view.getMeasuredHeight());
		assertTrue(Menu.mainPlayer.isPlaying());

		video.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(video.get().isFinishing());
		// A cancelled result and a resume bring back the main menu with frames running.
		shadowOf(menu).receiveResult(started, Activity.RESULT_CANCELED, null);
		controller.resume();
		int frameCount = menu.frameCount;
		frames(5);
		assertEquals(0, (int) field(menu, "currentState"));
		assertTrue(menu.frameCount > frameCount);
	}

	@Test
	public void creditsScrollThenTheMainMenuReturns() throws Exception {
		Menu menu = Sketch.launch().get();
		choose(menu, 200, mainItem(3));
		assertEquals(40, (int) field(menu, "currentState"));
		float startY = field(menu, "mCreditsY");
		frames(60);
		// The credits move up the screen, so their y falls.
		assertTrue((float) field(menu, "mCreditsY") < startY);
		Method version = Menu.class.getDeclaredMethod("getManifestVersion");
		version.setAccessible(true);
		// getManifestVersion is private, so reflection reaches it; it returns the manifest's
		// "1.0".
		assertEquals("1.0", version.invoke(menu));

		// 3000 frames are 48 s, long enough for the credits to finish and return to state 0.
		frames(3000);
		assertEquals(0, (int) field(menu, "currentState"));
	}

	@Test
	public void backReturnsToTheMainMenuThenExits() {
		Menu menu = Sketch.launch().get();
		choose(menu, 200, mainItem(0));
		menu.onBackPressed();
		assertEquals(0, (int) field(menu, "currentState"));

		Sketch.playHighMoon(menu);
		assertTrue(field(menu, "endGame"));
		menu.onBackPressed();
		assertEquals(0, (int) field(menu, "currentState"));
		assertFalse(field(menu, "endGame"));
		// The second ad log entry names the interstitial section.
		assertTrue(ShadowLog.getLogsForTag("LBAdController").get(1).msg.contains("YOUR_LB_INTERSTITIAL_ID"));

		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		// Back on the main menu finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
