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

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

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
		assertEquals(menu.width, Sketch.<processing.core.PImage>field(menu, "sfondoInGame").width);
		assertNotNull(field(menu, "btnShare"));
		assertTrue(Menu.mainPlayer.isPlaying());
		assertTrue(ShadowLog.getLogsForTag("LBAdController").get(0).msg.contains("YOUR_LB_BANNER_ID"));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(menu.getDatabasePath(menu.getPackageName() + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertTrue(db.rawQuery("SELECT score FROM HighScore", null).getColumnCount() == 1);
		}
	}
}
