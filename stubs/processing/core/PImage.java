/*
 * Stand-in for Processing's PImage, written for this project: an Android Bitmap with its size.
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
	public int width, height;
	protected Bitmap bitmap;

	public PImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void resize(int w, int h) {
		bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		width = w;
		height = h;
	}
}
