package com.calbetro.android.flexytower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures to the size given by setDimensions, so the video fills the display.
 */
public class MyVideoView extends VideoView {
	private int mForceWidth, mForceHeight;

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDimensions(int width, int height) {
		mForceWidth = width;
		mForceHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mForceWidth, mForceHeight);
	}
}
