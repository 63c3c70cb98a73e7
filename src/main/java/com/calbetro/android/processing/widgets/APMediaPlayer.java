package com.calbetro.android.processing.widgets;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import processing.core.PApplet;

/**
 * Plays a sound file from the sketch's assets through Android's MediaPlayer.
 */
public class APMediaPlayer {
	private final PApplet pApplet;
	private final MediaPlayer mediaPlayer = new MediaPlayer();

	public APMediaPlayer(PApplet pApplet) {
		this.pApplet = pApplet;
	}

	/** Loads the asset of that name and prepares it. */
	public void setMediaFile(String fileName) {
		try {
			AssetFileDescriptor afd = pApplet.getAssets().openFd(fileName);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e("APMediaPlayer", "cannot load " + fileName, e);
		}
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	public void start() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/** Loads the file again and plays it from its start. */
	public void restart(String fileName) {
		mediaPlayer.reset();
		setMediaFile(fileName);
		start();
	}
}
