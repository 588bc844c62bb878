package com.obnevo.worldpuzzle.ads;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.adhandler.server.ConfigServer;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.GamePlay;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game with its banner against the config stand-in: the config's networks are given as JSON,
 * and the banner's own thread is waited for while the game's frames run.
 */
class AdPlay {
	final ConfigServer server;
	/** The listener's messages as "what,arg1". */
	final List<String> messages = new ArrayList<>();
	/** The real time of each ad request, as the listener gets it. */
	final List<Long> requestTimes = new ArrayList<>();
	/**
	 * Bound to the main looper, so messages are only handled while the game's frames run it;
	 * request times are taken then.
	 */
	private final Handler listener = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what + "," + msg.arg1);
			if (msg.what == AdHandlerData.AD_REQUESTED) {
				requestTimes.add(System.currentTimeMillis());
			}
		}
	};

	AdPlay(File dir, int refreshRate, boolean rotation, String networks) throws IOException {
		this(dir, refreshRate, rotation, networks, "");
	}

	AdPlay(File dir, int refreshRate, boolean rotation, String networks, String inetworks) throws IOException {
		GamePlay.endLast(); // before the address changes
		File config = new File(dir, "config.json");
		// networks and inetworks are spliced in raw, so each must be a comma-joined list of JSON
		// objects, or empty.
		Files.writeString(config.toPath(), "{\"extra\":{\"refresh_rate\":" + refreshRate
				+ ",\"ads_free_rate\":0,\"test_mode\":true,\"rotation\":" + rotation
				+ ",\"toaster\":0,\"optional\":\"\"},\"networks\":[" + networks + "],\"inetworks\":[" + inetworks + "]}");
		server = new ConfigServer(config);
		// Every config fetch goes to this server until stop() restores the address.
		AdHandlerManager.configUrl = server.url();
	}

	static String net(int id, int priority, String params) {
		// params follows location directly, so it must start with a comma, or be empty.
		return "{\"id\":" + id + ",\"priority\":" + priority + ",\"keywords\":\"\",\"location\":false" + params + "}";
	}

	static String inter(int id, String params) {
		return "{\"id\":" + id + ",\"priority\":1,\"location\":false" + params + "}";
	}

	GamePlay start() {
		// Set before the game is made, so the messages of its first request are caught.
		AdHandlerData.setListener(listener);
		return new GamePlay();
	}

	/**
	 * Runs the game's frames (if there is a game) until the condition holds; the banner works on a
	 * thread of its own. The limit only matters when the condition never comes.
	 */
	static void until(GamePlay play, BooleanSupplier condition) throws InterruptedException {
		// Sixty seconds in all, with frames of 0.05 s and 10 ms sleeps between checks.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (play != null) {
				play.frames(0.05f);
			}
			Thread.sleep(10);
		}
	}

	/** The ad view of this class that the banner shows, or null. */
	static View shown(Class<?> type) {
		return find(Game.banner, type);
	}

	private static View find(View view, Class<?> type) {
		// Only views that are shown count, so a hidden earlier ad is not found.
		if (type.isInstance(view) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	void stop() {
		GamePlay.endLast();
		server.stop();
		// Restores the config address the test run was started with.
		AdHandlerManager.configUrl = System.getProperty("adhandler.config");
		AdHandlerData.setListener(null);
	}
}
