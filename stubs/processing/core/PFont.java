/*
 * Stand-in for Processing's PFont, written for this project: the typeface read from the font file.
 */
package processing.core;

import android.graphics.Typeface;

public class PFont {
	public final Typeface typeface;

	public PFont(Typeface typeface) {
		this.typeface = typeface;
	}
}
