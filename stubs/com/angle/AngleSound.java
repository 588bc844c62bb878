package com.angle;

import android.content.Context;

/**
 * Stand-in for the Angle engine's sound object: it plays nothing and remembers whether it plays.
 */
public class AngleSound extends AngleObject {
	private boolean mPlaying;

	public AngleSound(Context context, int resourceId) {
	}

	public void play() {
		play(1f);
	}

	public void play(float volume) {
		mPlaying = true;
	}

	public void stop() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}
