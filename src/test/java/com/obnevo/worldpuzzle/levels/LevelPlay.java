package com.obnevo.worldpuzzle.levels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;

import com.obnevo.worldpuzzle.DBUtil;
import com.obnevo.worldpuzzle.FieldLayout;
import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.server.GameServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongFunction;
import java.util.function.LongPredicate;

/** Shared by the level tests: opens a level by its id as the game does, and tells what the game did. */
public final class LevelPlay {
	private LevelPlay() {
	}

	/** Starts the game and opens the level with this id of levels.txt. */
	@SuppressWarnings("unchecked")
	public static <T extends BaseLevel> T open(GamePlay play, int id) {
		// Unchecked: if the caller's variable type does not match the level's class, the
		// assignment throws ClassCastException.
		return (T) play.open(play.field().getLevel(id));
	}

	/**
	 * Starts a game whose one level only the game's server has, and opens it as the game fetches
	 * such a level: the stand-in server answers stubs/com/obnevo/worldpuzzle/server/levels/<type>/<seed>.properties.
	 * The level list and the server's address are put back once the level is open.
	 */
	public static GamePlay served(int type, int seed) throws IOException {
		GameServer server = new GameServer(new File("stubs/com/obnevo/worldpuzzle/server/levels"));
		// Keep the old address so the finally block can put it back.
		String url = DBUtil.mDownloadURL;
		DBUtil.mDownloadURL = server.url();
		// A one-entry level list built from 0, the type and the seed. open(0) below opens that
		// entry.
		ReflectionHelpers.setStaticField(DBUtil.class, "levels", new String[] {"0," + type + "," + seed});
		try {
			GamePlay play = new GamePlay();
			// The level is fetched while opening, so the server may stop once open returns.
			play.open(0);
			return play;
		} finally {
			// Put back even when opening throws, so the next test sees the real list and address.
			ReflectionHelpers.setStaticField(DBUtil.class, "levels", null);
			DBUtil.mDownloadURL = url;
			server.stop();
		}
	}

	/** A loss plays the evil laugh. */
	public static boolean laughed() {
		return FieldLayout.sndEvilLaff.isPlaying();
	}

	/** Length of the last vibration, 0 if none. */
	public static long vibrated(GamePlay play) {
		// The Robolectric vibrator shadow reports the duration of the last vibrate call.
		return shadowOf((Vibrator) play.game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Row y of a board indexed [x][y]. */
	static byte[] row(byte[][] matrix, int y) {
		// One entry per column: the first index is x.
		byte[] row = new byte[matrix.length];
		for (int x = 0; x < matrix.length; x++) row[x] = matrix[x][y];
		return row;
	}

	/**
	 * Drops the splash piece of grid cell 0,0 20 units right of and below its home, holding it at
	 * its point nearest the middle of the screen, clear of the corner buttons; returns the piece held.
	 */
	public static Sprite dropSplashPieceNearHome(GamePlay play, SplashLevel level) {
		SplashLevel.SplashSprite piece = level.mGridPuzzles[0][0];
		// Clamp the screen middle into the piece, 1 unit inside its edges. Example: x=10, w=50
		// gives max(11, min(400, 59)) = 59.
		float grabX = Math.max(piece.x + 1, Math.min(400, piece.x + piece.w - 1));
		float grabY = Math.max(piece.y + 1, Math.min(240, piece.y + piece.h - 1));
		// The drag takes whatever sprite lies on top at the grab point, so that sprite is the one
		// measured and returned.
		piece = (SplashLevel.SplashSprite) level.getSpriteByPos(grabX, grabY);
		float homeX = piece.finalX - piece.shiftX, homeY = piece.finalY - piece.shiftY;
		// The target keeps the grab's offset within the piece, so the piece's corner lands at home
		// + 20 on each axis.
		play.levelDrag(grabX, grabY, homeX + grabX - piece.x + 20, homeY + grabY - piece.y + 20);
		return piece;
	}

	/** Installs another app on the device, as the store links look for it. */
	public static void install(GamePlay play, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(play.game.getPackageManager()).installPackage(info);
	}

	/** The activity the game started last is the store page of this app. */
	public static void assertStorePage(GamePlay play, String packageName) {
		// This takes the activity off the shadow's list, so a second call sees the one started
		// after it.
		Intent intent = shadowOf(play.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + packageName, intent.getDataString());
	}

	/**
	 * The fewest moves from start to a board that goal accepts, breadth first, as indexes into
	 * what moves gives: the boards one move away, the same moves in the same order for every
	 * board (a move that can't be made gives the board itself).
	 */
	public static List<Integer> shortestMoves(long start, LongPredicate goal, LongFunction<long[]> moves) {
		// Maps each board to the board it was first reached from. Start maps to itself, which
		// marks it seen and ends the walk back.
		Map<Long, Long> from = new HashMap<>(Map.of(start, start));
		Deque<Long> queue = new ArrayDeque<>(List.of(start));
		long end = start;
		// A start that goal already accepts gives an empty list. If the goal can't be reached,
		// queue.remove() throws once the queue is empty.
		while (!goal.test(end)) {
			long board = queue.remove();
			for (long next : moves.apply(board)) {
				// Only boards not seen before are queued. A move that can't be made returns the
				// same board, which is already seen, so it is skipped.
				if (from.putIfAbsent(next, board) == null) {
					queue.add(next);
					if (goal.test(next)) {
						end = next;
						// Stop at the first goal board. The while test then sees it, because it is
						// first found at the shortest distance.
						break;
					}
				}
			}
		}
		List<Integer> way = new ArrayList<>();
		for (long board = end; board != start; board = from.get(board)) {
			// Recompute the moves of the predecessor and take the index of the first one that
			// gives this board.
			long[] next = moves.apply(from.get(board));
			int move = 0;
			while (next[move] != board) move++;
			// Prepend, because the walk runs from the end back to the start.
			way.add(0, move);
		}
		return way;
	}

	/**
	 * dx, dy of the neighbour: left, right, above, below.
	 */
	private static final int[][] BESIDE = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

	/**
	 * Plays the fifteen from the board it shows to the solved one with drags alone, the fewest
	 * slides found by a search over the boards. A board the shuffle left solved gets one slide out
	 * first, so the win always follows a slide. Reads no sign of the win: the sound may be off.
	 */
	public static void winFifteen(GamePlay play, FifteenPuzzle level) {
		int cols = level.mGameMatrix.length, rows = level.mGameMatrix[0].length;
		long solved = fifteenBoard(level.mFinishMatrix);
		if (fifteenBoard(level.mGameMatrix) == solved) slideFifteen(play, level, 0);
		for (int move : shortestMoves(fifteenBoard(level.mGameMatrix), board -> board == solved,
				board -> fifteenSlides(board, cols, rows))) {
			// Computed from the live board before the drag, so each drag must make exactly the
			// slide the search chose.
			long expected = fifteenSlides(fifteenBoard(level.mGameMatrix), cols, rows)[move];
			slideFifteen(play, level, move);
			assertEquals(expected, fifteenBoard(level.mGameMatrix));
		}
	}

	/** A fifteen board [x][y] as 4 bits a cell, cell y*cols+x. */
	private static long fifteenBoard(int[][] matrix) {
		long board = 0;
		for (int x = 0; x < matrix.length; x++)
			for (int y = 0; y < matrix[0].length; y++) board |= (long) matrix[x][y] << 4 * (y * matrix.length + x);
		return board;
	}

	/** The boards after the tile left of, right of, above and below the gap slides into it. */
	private static long[] fifteenSlides(long board, int cols, int rows) {
		int gap = 0;
		while ((board >> 4 * gap & 15) != 0) gap++;
		long[] next = new long[4];
		for (int move = 0; move < 4; move++) {
			int x = gap % cols + BESIDE[move][0], y = gap / cols + BESIDE[move][1], tile = y * cols + x;
			long value = board >> 4 * tile & 15;
			// An off-board neighbour gives the board itself, so every board keeps four moves in
			// the same order.
			next[move] = x < 0 || y < 0 || x >= cols || y >= rows ? board
					: board & ~(15L << 4 * tile) | value << 4 * gap;
		}
		return next;
	}

	/** Drags the tile beside the gap (a BESIDE direction) into it. */
	private static void slideFifteen(GamePlay play, FifteenPuzzle level, int move) {
		int gapX = 0, gapY = 0;
		for (int x = 0; x < level.mGameMatrix.length; x++)
			for (int y = 0; y < level.mGameMatrix[0].length; y++)
				if (level.mGameMatrix[x][y] == 0) {
					gapX = x;
					gapY = y;
				}
		// From the middle of the neighbour cell to the middle of the gap.
		play.levelDrag(gapX + BESIDE[move][0] + .5f, gapY + BESIDE[move][1] + .5f, gapX + .5f, gapY + .5f);
	}

	/** The colour box made for hole x,y: with every box in the hole made for it, the corners meet. */
	public static Sprite boxMadeFor(ColorBoxPuzzle level, int x, int y) {
		return level.mColorMatrix[x][y];
	}
}
