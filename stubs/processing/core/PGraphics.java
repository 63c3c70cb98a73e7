/*
 * Stand-in for Processing's off-screen PGraphics, written for this project: an image of the given
 * size that save() writes as JPEG or PNG by the path's extension. Its drawing calls do nothing, as
 * no renderer is rebuilt here.
 */
package processing.core;

import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.util.Log;

public class PGraphics extends PImage {

	public PGraphics(int w, int h) {
		super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	public boolean save(String path) {
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			Log.e("PGraphics", "cannot save " + path, e);
			return false;
		}
	}

	public void beginDraw() {}
	public void endDraw() {}
	public void image(PImage image, float x, float y) {}
	public void textFont(PFont font, float size) {}
	public void textSize(float size) {}
	public void textAlign(int align) {}
	public void fill(float gray) {}
	public void fill(float r, float g, float b) {}
	public void stroke(float gray) {}
	public void strokeWeight(float weight) {}
	public void rectMode(int mode) {}
	public void rect(float x, float y, float w, float h) {}
	public void ellipse(float x, float y, float w, float h) {}
	public void line(float x1, float y1, float x2, float y2) {}
	public void text(String text, float x, float y) {}
}
