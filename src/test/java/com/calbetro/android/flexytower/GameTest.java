/*
 * Robolectric game tests that drive Menu through Sketch, which scales touches from a 400 by 600
 * design space, advances 16 ms of looper time per frame and reads private fields by reflection.
 * They cover high mode's drops, springs and settling, time mode's countdown, the best score kept
 * in the HighScore table, and the share chooser built once a game has ended.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.calbetro.android.processing.traer.physics.Particle;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void highModeDropsTiedParticlesUntilTheSegmentsRunOut() {
		Menu menu = Sketch.launch().get();
		choose(menu, 200, mainItem(0));
		choose(menu, 200, planetItem(0));
		// Six drops 10 design units apart on one row, so each new particle is close enough to tie
		// to those already dropped.
		for (int i = 0; i < 6; i++) drop(menu, 150 + 10 * i, 400);
		List<?> particles = field(menu, "particles");
		List<?> springs = field(menu, "springs");
		// 0 + 1 + 2 + 3 + 4 + 4: the sixth drop reaches five but ties only the four oldest.
		assertEquals(14, springs.size());
		// The sixth drop's springs take indices 10 to 13, and their end fields are particles 0 to
		// 3 in order.
		for (int k = 0; k < 4; k++) assertSame(particles.get(k), field(springs.get(10 + k), "end"));
		// A drop far above the pile adds no spring but still counts as a turn, so after seven
		// drops the turn is 7.
		drop(menu, 200, 100);
		assertEquals(14, springs.size());
		assertEquals(7, (int) field(menu, "turn"));

		// Particle 6 is that seventh, unconnected drop, which should fall.
		Particle high = (Particle) particles.get(6);
		float startY = high.position().y();
		frames(200);
		// The grass line lies 80 design units above the bottom, scaled to the screen; at a height
		// of 600 it is y = 520.
		float grass = menu.height - 80 * menu.height / 600F;
		assertTrue(high.position().y() > startY);
		for (Object o : particles) {
			Particle p = (Particle) o;
			// After 200 frames every particle is still on or above the grass and inside the
			// screen's width.
			assertTrue(p.position().y() <= grass && p.position().x() >= 0 && p.position().x() <= menu.width);
		}

		// A column out of the pile's reach stands to the end.
		for (int i = 0; i < 23; i++) drop(menu, 380, 500 - 12 * i);
		assertFalse(field(menu, "endGame"));
		frames(300);
		// 300 frames, about 4.8 s, let the column settle before the game ends.
		assertTrue(field(menu, "endGame"));
		float top = grass;
		for (Object p : particles) top = Math.min(top, ((Particle) p).position().y());
		// The score line has settled on the top of the tower; the best kept the highest score seen.
		int metres = Math.round((grass - top) * 600F / menu.height);
		assertEquals(metres, Math.round((grass - (float) field(menu, "maxH")) * 600F / menu.height));
		// At least, not equal, because the best can come from a higher moment before the tower
		// settled.
		assertTrue((int) field(menu, "mHighScore_Moon") >= metres);
	}

	@Test
	public void timeModeCountsDownFromTheFirstDrop() {
		Menu menu = Sketch.launch().get();
		choose(menu, 200, mainItem(1));
		choose(menu, 200, planetItem(0));
		// 120 frames without a drop leave the timer at its full 60: the countdown waits for the
		// first drop.
		frames(120);
		assertEquals(new BigDecimal(60), field(menu, "gameTimer"));

		drop(menu, 200, 450);
		// 62 frames are 992 ms, so about one second has gone.
		frames(62);
		BigDecimal left = field(menu, "gameTimer");
		// The timer keeps exactly one decimal place.
		assertEquals(1, left.scale());
		assertEquals(59.0, left.doubleValue(), 0.15);
		assertFalse(field(menu, "endGame"));
		// 3780 frames are about 60.5 s more, past the 60 s limit.
		frames(60 * 63);
		assertTrue(field(menu, "endGame"));
	}

	@Test
	public void aBetterScoreReplacesTheModesBestAndLoadsAtTheNextStart() {
		ActivityController<Menu> first = Sketch.launch();
		Menu menu = first.get();
		Sketch.playHighMoon(menu);
		int best = field(menu, "mHighScore_Moon");
		assertTrue(best > 100);
		// The table holds one row: game type 11 with the best score.
		assertEquals(List.of(11, best), rows(menu));

		menu.onBackPressed();
		choose(menu, 200, mainItem(0));
		choose(menu, 200, planetItem(0));
		// Thirty drops spread along one low row give a flat pile, whose lower score must not
		// replace the best.
		for (int i = 0; i < 30; i++) drop(menu, 100 + 6 * i, 515);
		frames(300);
		assertTrue(field(menu, "endGame"));
		assertEquals(best, (int) field(menu, "mHighScore_Moon"));
		assertEquals(List.of(11, best), rows(menu));

		// Pausing saves the best, and a fresh launch reads it back from the database.
		first.pause();
		assertEquals(best, (int) field(Sketch.launch().get(), "mHighScore_Moon"));
	}

	@Test
	public void shareSavesTheTowerAndOffersEachApp() {
		Menu menu = Sketch.launch().get();
		for (String app : new String[] {"com.facebook.katana", "org.example.mail"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Send";
			shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		Sketch.playHighMoon(menu);
		// A touch at (200, 300) after the game has ended starts the sharing checked below.
		drop(menu, 200, 300);
		frames(2);

		File jpeg = new File(Environment.getExternalStorageDirectory(), "tinytower.jpg");
		assertTrue(jpeg.length() > 0);
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share your tower", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Map<String, Intent> offered = new HashMap<String, Intent>();
		// The chooser's main intent and its initial intents are gathered by package, so each app's
		// intent can be checked whichever slot it landed in.
		offered.put(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage(), chooser.getParcelableExtra(Intent.EXTRA_INTENT));
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) offered.put(((Intent) p).getPackage(), (Intent) p);

		Intent facebook = offered.get("com.facebook.katana");
		assertEquals("text/plain", facebook.getType());
		// The first app gets plain text with no attachment; the other app gets the saved JPEG with
		// a subject and a body.
		assertNull(facebook.getParcelableExtra(Intent.EXTRA_STREAM));
		Intent mail = offered.get("org.example.mail");
		assertEquals("image/jpeg", mail.getType());
		assertEquals(Uri.fromFile(jpeg), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("My new tower record", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

		// Frames keep running after sharing.
		int frameCount = menu.frameCount;
		frames(5);
		assertTrue(menu.frameCount > frameCount);
	}

	/**
	 * Reads the HighScore table straight from the app's database file and requires exactly one
	 * row.
	 */
	private static List<Integer> rows(Menu menu) {
		String path = menu.getDatabasePath(menu.getPackageName() + ".db").getPath();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT gametype, score FROM HighScore", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return List.of(c.getInt(0), c.getInt(1));
		}
	}
}
