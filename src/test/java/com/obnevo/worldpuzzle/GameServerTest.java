package com.obnevo.worldpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.obnevo.worldpuzzle.levels.BaseLevel;
import com.obnevo.worldpuzzle.levels.LevelPlay;
import com.obnevo.worldpuzzle.levels.SplashLevel;
import com.obnevo.worldpuzzle.levels.Sprite;
import com.obnevo.worldpuzzle.server.GameServer;
import com.obnevo.worldpuzzle.util.Base64;
import com.sun.net.httpserver.HttpServer;
import com.zaldaren.mind_games_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Properties;

/** Levels missing from the assets: 0,9 is on the stand-in server, 0,8 is not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameServerTest {
	private GameServer server;
	private String placeholder;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(new File("stubs/com/obnevo/worldpuzzle/server/levels"));
		// mDownloadURL is static, so the real value is kept here and restored in stopServer.
		placeholder = DBUtil.mDownloadURL;
		DBUtil.mDownloadURL = server.url();
		ReflectionHelpers.setStaticField(DBUtil.class, "levels", new String[] {"0,0,0", "1,0,9", "2,0,8"});
	}

	@After
	public void stopServer() {
		// Reset to null so this test's three lines do not carry into the next test.
		ReflectionHelpers.setStaticField(DBUtil.class, "levels", null);
		DBUtil.mDownloadURL = placeholder;
		server.stop();
	}

	@Test
	public void aLevelOnlyOnTheServerLoadsAndTakesItsFirstMove() {
		GamePlay play = new GamePlay();
		BaseLevel level = play.open(1);
		assertTrue(level instanceof SplashLevel);
		assertEquals(9, level.mSeed);
		// Opening a level records its "id,type,seed" key as opened.
		assertEquals(1, play.game.getPreferences(0).getInt("1,0,9", 0));

		Sprite piece = LevelPlay.dropSplashPieceNearHome(play, (SplashLevel) level);
		play.frames(0.2f);
		assertEquals(350, piece.x, 0.01);
		assertEquals(190, piece.y, 0.01);
	}

	@Test
	public void theFailedAssetLoadIsReportedToTheServer() {
		new GamePlay().open(1);
		// Opening the one level produces exactly one report.
		assertEquals(1, server.reports.size());
		// Reports arrive Base64-encoded, and the decoded text names the asset path that failed to
		// load.
		String report = new String(Base64.decode(server.reports.get(0)));
		assertTrue(report, report.contains("levels/0/9.properties"));
	}

	@Test
	public void withoutTheLevelOnTheServerOrOfflineLoadLevelFails() {
		GamePlay play = new GamePlay();
		play.start();
		// Seed 8 is neither in the assets nor on the server, so this line fails even online.
		assertFalse(play.field().loadLevel(2));
		shadowOf((ConnectivityManager) play.game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(play.field().loadLevel(1));
		play.frames(0.5f);
		play.tap(400, 240);
		assertTrue(play.field().loadLevel(0));
	}

	@Test
	public void nextPassesOverLevelsThatFailToLoad() {
		GamePlay play = new GamePlay();
		play.start();
		shadowOf((ConnectivityManager) play.game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		play.field().loadNextLevelGo();
		assertEquals(play.game.getString(R.string.no_more_levels), play.prompt());
	}

	@Test
	public void aDownloadWithoutAContentLengthIsReadWhole() throws Exception {
		new GamePlay();
		// Port 0 takes any free port.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", x -> {
			// A length of 0 sends the body chunked with no Content-Length, so the download must
			// read to the end of the stream.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write("level".getBytes());
			x.close();
		});
		chunked.start();
		try {
			assertEquals("level", DBUtil.downloadFileString("http://127.0.0.1:" + chunked.getAddress().getPort() + "/"));
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void theGamesDatabaseKeepsItsVersionAndParameters() {
		Context app = RuntimeEnvironment.getApplication();
		// The table exists before DBUtil opens the database, and a second DBUtil must read back
		// what the first one wrote.
		app.openOrCreateDatabase("worldpuzzle.db", 0, null).execSQL("create table parameters (name text, value_int integer, value_string text)");
		new DBUtil(app).setParameter("player", "Ann");
		DBUtil db = new DBUtil(app);
		assertEquals(0, db.dbVersion);
		assertEquals("Ann", db.getParameter("player"));
	}

	@Test
	public void cleanBinEmptiesTheLevelsFolderAndTakesAMissingOne() {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		// The first clean runs before the levels folder exists; the second runs after one file has
		// been saved into it.
		db.cleanBin();
		assertTrue(DBUtil.saveProperties(new Properties(), 0, 9));
		db.cleanBin();
		assertEquals(0, new File(Environment.getExternalStorageDirectory() + DBUtil.mBinPath).list().length);
	}
}
