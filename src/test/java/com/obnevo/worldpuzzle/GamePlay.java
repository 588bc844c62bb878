package com.obnevo.worldpuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.zaldaren.adhandler.AdHandlerData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game as a user does: the activity through its lifecycle, frames on the main looper,
 * and touches in screen pixels sent through the activity.
 */
public class GamePlay {
	public final ActivityController<Game> controller;
	public final Game game;

	public GamePlay() {
		// The game keeps its banner, UI and ad data in static fields. The last game's work
		// therefore has to end before this one is set up.
		endLast();
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		// Runs the activity's first 0.1 s of frames before any test touches it.
		frames(0.1f);
	}

	/**
	 * Ends the background work of the game started last, so that it can't reach a later game's
	 * servers or listener: its banner's thread, the ad data's pending config jobs and the music thread.
	 */
	public static void endLast() {
		try {
			if (Game.banner != null) {
				Game.banner.scheduler.shutdownNow();
				Game.banner.scheduler.awaitTermination(10, TimeUnit.SECONDS);
			}
			ScheduledThreadPoolExecutor data = ReflectionHelpers.getStaticField(AdHandlerData.class, "scheduler");
			// The queue is cleared on both sides of the empty job. The first clear lets the empty
			// job run next; the second drops a retry that the running job may have scheduled.
			data.getQueue().clear();
			data.submit(() -> { }).get(); // waits out a job under way, which may schedule its retry
			data.getQueue().clear();
			// Cleared so that a later game does not find the last game's ad manager.
			AdHandlerData.admanager = null;
			// This is null when no UI was built or when no music thread was started, for example
			// with sound off.
			Thread music = Game.mPuzzleUI == null ? null : ReflectionHelpers.getField(Game.mPuzzleUI.mField, "thread");
			if (music != null) {
				music.interrupt();
				// Joined so that the thread has ended before the next game starts its music.
				music.join();
			}
		} catch (InterruptedException | ExecutionException e) {
			// An interruption or a failed empty job fails the test as an error.
			throw new AssertionError(e);
		}
	}

	public void frames(float seconds) {
		// Only the looper's clock advances. 0.05 s idles 50 ms, and the cast drops any fraction of
		// a millisecond.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A touch on the screen; one off the screen fails the test, as no player can make it. */
	public void touch(int action, float x, float y) {
		// The bounds are the surface's size in pixels: x may reach roWidth - 1 but not roWidth.
		assertTrue("touch off the screen at " + x + "," + y,
				x >= 0 && x < AngleSurfaceView.roWidth && y >= 0 && y < AngleSurfaceView.roHeight);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		// The event is recycled once dispatched and is not used again.
		event.recycle();
		// Each touch is followed by 50 ms of frames, so a tap advances the game by 100 ms.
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

	/** Starts the game, then opens the level at this line of levels.txt as the game does. */
	public BaseLevel open(int index) {
		start();
		// loadLevel takes a line index of levels.txt, not a level id. Tests get the index for an
		// id with getLevel.
		field().loadLevel(index);
		frames(0.2f);
		return field().mActualLevel;
	}

	/** Screen x of a level x, in the level's units. */
	public float screenX(float levelX) {
		BaseLevel level = field().mActualLevel;
		// Level units scale by AbsoluteWidth / w. For example, a level with w 5 and absolute width
		// 400 at scale 1 puts level x 1.5 at 120 px past its left edge.
		return level.x + field().x + levelX * level.AbsoluteWidth() / level.w * field().scale;
	}

	public float screenY(float levelY) {
		BaseLevel level = field().mActualLevel;
		// The vertical factor is also the width ratio, not a height ratio, so level cells stay
		// square on screen.
		return level.y + field().y + levelY * level.AbsoluteWidth() / level.w * field().scale;
	}

	/** A touch at a point of the level, in the level's units. */
	public void levelTouch(int action, float levelX, float levelY) {
		touch(action, screenX(levelX), screenY(levelY));
	}

	public void levelTap(float levelX, float levelY) {
		levelTouch(MotionEvent.ACTION_DOWN, levelX, levelY);
		levelTouch(MotionEvent.ACTION_UP, levelX, levelY);
	}

	/** Drags from one point of the level to another, in the level's units. */
	public void levelDrag(float fromX, float fromY, float toX, float toY) {
		levelTouch(MotionEvent.ACTION_DOWN, fromX, fromY);
		// A single midpoint move before the end makes the drag arrive in two steps rather than one
		// jump.
		levelTouch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		levelTouch(MotionEvent.ACTION_MOVE, toX, toY);
		levelTouch(MotionEvent.ACTION_UP, toX, toY);
	}

	/**
	 * A win of the level now shown: the Next button, parked two heights above the screen when a
	 * level loads, slides in again, and the win sound plays.
	 */
	public boolean won() {
		SButton next = Game.mPuzzleUI.btnNext;
		// The comparison is strict, so a button still at exactly -2 heights counts as parked.
		// sndOuch is the win sound.
		return Game.mPuzzleUI.nb_show_hide && next.y > -next.getHeight() * 2 && FieldLayout.sndOuch.isPlaying();
	}

	public String prompt() {
		// Returns null while ToolWait is hidden, so tests can assert that no prompt is shown.
		return ToolWait.isHidden() ? null : ToolWait.mInstance.aMidText.mString;
	}

	public FieldLayout field() {
		return Game.mPuzzleUI.mField;
	}
}
