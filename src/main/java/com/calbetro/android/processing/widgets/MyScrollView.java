/*
 * ScrollView created on a Processing PApplet's context that forwards every touch event to the
 * sketch's surfaceTouchEvent before the normal scrolling handles it.
 */
package com.calbetro.android.processing.widgets;

import android.view.MotionEvent;
import android.widget.ScrollView;

import processing.core.PApplet;

public class MyScrollView extends ScrollView
{
	PApplet pApplet;
	
	public MyScrollView(PApplet pApplet) {
		super(pApplet);
		this.pApplet = pApplet;
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{	    
		pApplet.surfaceTouchEvent(evt);
		return super.onTouchEvent(evt);
	}
}
