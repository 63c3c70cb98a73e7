/*
 * Stand-in for the core of Processing for Android (2.0 era), written for this project from its
 * callers: the sketch is an Activity whose setup() and draw() run on the main thread's Handler.
 * The math that the game uses is computed for real; drawing calls do nothing, as no renderer is
 * rebuilt here.
 */
package processing.core;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * onCreate sizes the sketch from the display, sends touches from a full-screen View to
 * surfaceTouchEvent and posts one Runnable that runs setup() first and draw() on later frames;
 * loop() and noLoop() start and stop its repeat.
 */
public class PApplet extends Activity {
	public static final String P3D = "P3D";
	public static final float PI = (float) Math.PI;
	public static final int CORNER = 0;
	/**
	 * Processing's own constants use other values (CENTER 3, LEFT 37, RIGHT 39); here they only
	 * reach calls that ignore them.
	 */
	public static final int CENTER = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	public static final int MODEL = 4;
	public static final int SCREEN = 256;
	public static final int DISABLE_DEPTH_TEST = 5;
	public static final int ENABLE_DEPTH_TEST = 6;

	private static final int TARGET_FRAME_RATE = 60;
	private static final long FRAME_MILLIS = 1000 / TARGET_FRAME_RATE;

	public int displayWidth, displayHeight;
	public int width, height;
	public int mouseX, mouseY;
	public int frameCount;
	/** Measured frames per second; it starts at the target rate, so it is never 0. */
	public float frameRate = TARGET_FRAME_RATE;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startMillis, lastFrameMillis;
	private boolean looping = true;
	private boolean setupDone;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (!setupDone) {
				setupDone = true;
				setup();
			} else {
				// A running average: nine tenths of the last rate, one tenth of this frame's.
				if (lastFrameMillis > 0 && now > lastFrameMillis) {
					frameRate = frameRate * 0.9F + 100F / (now - lastFrameMillis);
				}
				draw();
				frameCount++;
			}
			lastFrameMillis = now;
			// draw() may have called noLoop() and loop(): one frame at most stays scheduled.
			handler.removeCallbacks(this);
			if (looping) handler.postDelayed(this, FRAME_MILLIS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		width = sketchWidth();
		height = sketchHeight();
		setContentView(new View(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				surfaceTouchEvent(event);
				return true;
			}
		});
		startMillis = SystemClock.uptimeMillis();
		handler.post(frame);
	}

	public void setup() {
	}

	public void draw() {
	}

	public void mousePressed() {
	}

	public boolean surfaceTouchEvent(MotionEvent event) {
		mouseX = (int) event.getX();
		mouseY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) mousePressed();
		return true;
	}

	public int sketchWidth() {
		return displayWidth;
	}

	public int sketchHeight() {
		return displayHeight;
	}

	public String sketchRenderer() {
		return "2D";
	}

	public void loop() {
		if (!looping) {
			looping = true;
			lastFrameMillis = 0;
			handler.postDelayed(frame, FRAME_MILLIS);
		}
	}

	public void noLoop() {
		looping = false;
		handler.removeCallbacks(frame);
	}

	public int millis() {
		return (int) (SystemClock.uptimeMillis() - startMillis);
	}

	public PImage loadImage(String name) {
		try (InputStream in = getAssets().open(name)) {
			return new PImage(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			Log.e("PApplet", "cannot load image " + name, e);
			return null;
		}
	}

	/**
	 * Processing reads .vlw font files here; this stub passes the asset to
	 * Typeface.createFromAsset, which expects TrueType or OpenType.
	 */
	public PFont loadFont(String name) {
		return new PFont(Typeface.createFromAsset(getAssets(), name));
	}

	public PGraphics createGraphics(int w, int h) {
		return new PGraphics(w, h);
	}

	public static int round(float value) {
		return Math.round(value);
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static float dist(float x1, float y1, float x2, float y2) {
		return sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	public static float map(float value, float start1, float stop1, float start2, float stop2) {
		return start2 + (stop2 - start2) * (value - start1) / (stop1 - start1);
	}

	public static float lerp(float start, float stop, float amount) {
		return start + (stop - start) * amount;
	}

	public static float constrain(float value, float low, float high) {
		return Math.max(low, Math.min(high, value));
	}

	// The renderer is not rebuilt: the drawing calls below do nothing.
	public void background(float gray) {}
	public void fill(float gray) {}
	public void fill(float r, float g, float b) {}
	public void fill(float r, float g, float b, float alpha) {}
	public void stroke(float gray) {}
	public void stroke(float gray, float alpha) {}
	public void stroke(float r, float g, float b) {}
	public void noStroke() {}
	public void strokeWeight(float weight) {}
	public void rect(float x, float y, float w, float h) {}
	public void rect(float x, float y, float w, float h, float radius) {}
	public void ellipse(float x, float y, float w, float h) {}
	public void line(float x1, float y1, float x2, float y2) {}
	public void image(PImage image, float x, float y) {}
	public void text(String text, float x, float y) {}
	public void text(String text, float x, float y, float z) {}
	public void textFont(PFont font, float size) {}
	public void textSize(float size) {}
	public void textAlign(int align) {}
	public void textMode(int mode) {}
	public void rectMode(int mode) {}
	public void hint(int which) {}
	public void camera() {}
	public void rotateX(float angle) {}
	public void directionalLight(float r, float g, float b, float nx, float ny, float nz) {}
}
