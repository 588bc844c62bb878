package com.obnevo.worldpuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the game as a user does: the activity through its lifecycle, frames on the main looper,
 * and touches in screen pixels sent through the activity.
 */
public class GamePlay {
	public final ActivityController<Game> controller;
	public final Game game;

	public GamePlay() {
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		frames(0.1f);
	}

	public void frames(float seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
		frames(0.05f);
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the start prompt and lets the level load. */
	public void start() {
		tap(10, 10);
		frames(0.2f);
	}

	public String prompt() {
		return ToolWait.isHidden() ? null : ToolWait.mInstance.aMidText.mString;
	}

	public FieldLayout field() {
		return Game.mScanUI.mField;
	}
}
