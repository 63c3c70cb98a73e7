package com.calbetro.android.flexytower;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts Menu as the launcher does and drives it by frames and touches at design coordinates. */
final class Sketch {
	private Sketch() {
	}

	static ActivityController<Menu> launch() {
		// Stands in for the device's decoder, which Robolectric lacks; an hour long, as Robolectric
		// doubles the events of a looping player at each end of the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class, launcher).setup();
		frames(2);
		return controller;
	}

	static void frames(int count) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16L * count));
	}

	static void touch(Menu menu, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x * menu.width / 400F, y * menu.height / 600F, 0);
		menu.getWindow().getDecorView().dispatchTouchEvent(event);
	}

	/** A press and release at (x, y): in a game, a drop there. */
	static void drop(Menu menu, float x, float y) {
		touch(menu, MotionEvent.ACTION_DOWN, x, y);
		touch(menu, MotionEvent.ACTION_UP, x, y);
	}

	/** A press and release at (x, y), then frames enough for the highlight to end. */
	static void choose(Menu menu, float x, float y) {
		drop(menu, x, y);
		frames(80);
	}

	/** High mode on the Moon, played to its end: a column of 30 drops, then time to settle. */
	static void playHighMoon(Menu menu) {
		choose(menu, 200, mainItem(0));
		choose(menu, 200, planetItem(0));
		for (int i = 0; i < 30; i++) drop(menu, 200, 500 - 12 * i);
		frames(300);
	}

	/** Centre of item i of the main menu (4 items). */
	static float mainItem(int i) {
		return 180 + 67.5F * i + 28F;
	}

	/** Centre of item i of a planet menu (3 items). */
	static float planetItem(int i) {
		return 180 + 88.3F * i + 39F;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Class<?> type = owner.getClass();
			while (true) {
				try {
					Field f = type.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(owner);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) throw e;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
