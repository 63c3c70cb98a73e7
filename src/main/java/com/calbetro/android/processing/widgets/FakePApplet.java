/*
 * Abstract base requiring subclasses to implement setup() and draw().
 */
package com.calbetro.android.processing.widgets;

public abstract class FakePApplet{
	public abstract void setup();
	public abstract void draw();
}
