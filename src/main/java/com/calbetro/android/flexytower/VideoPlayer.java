/*
 * Activity that plays the app's bundled tutorial video in a MyVideoView while keeping Menu's
 * shared background MediaPlayer running. onCreate registers this activity as the view's
 * completion, prepared and touch listener, sizes the view to the display, and starts the video.
 * Completion or the Back key finishes the activity. onPause and onResume pause and restart the
 * shared player along with this activity.
 */
package com.calbetro.android.flexytower;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class VideoPlayer extends Activity
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {

	private MyVideoView mVV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video);
		mVV = (MyVideoView) findViewById(R.id.player);
		mVV.setOnCompletionListener(this);
		mVV.setOnPreparedListener(this);
		mVV.setOnTouchListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mVV.setDimensions(dm.widthPixels, dm.heightPixels);
		
		// Menu.mainPlayer is a static player owned by Menu; it is started here only if it is not
		// already playing.
		if(!Menu.mainPlayer.isPlaying())
			Menu.mainPlayer.start();
		if(playFileNormalRes())
			mVV.start();
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		playFileNormalRes();
	}
	private boolean playFileNormalRes() {
        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from inside the app package.
        mVV.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorialnormal));
		return true;
	}
	public void stopPlaying() {
		mVV.stopPlayback();
		finish();
	}
	@Override
	public void onCompletion(MediaPlayer arg0) {
		finish();
	}
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning true consumes every touch on the video, so taps are not passed on to other
		// handling.
		return true;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                // Back stops playback and closes the player instead of using the default back
                // handling.
                case KeyEvent.KEYCODE_BACK: stopPlaying(); return true;
                }
        }
        return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPrepared(MediaPlayer m) {

        m.setLooping(false);
	}
	@Override
	protected void onPause() {
		Menu.mainPlayer.pause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		Menu.mainPlayer.start();
		super.onResume();
	}

}
