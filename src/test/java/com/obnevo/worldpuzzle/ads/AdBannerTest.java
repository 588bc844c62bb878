package com.obnevo.worldpuzzle.ads;

import static com.obnevo.worldpuzzle.ads.AdPlay.net;
import static com.obnevo.worldpuzzle.ads.AdPlay.shown;
import static com.obnevo.worldpuzzle.ads.AdPlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.AdView;
import com.greystripe.android.sdk.BannerView;
import com.mopub.mobileads.MoPubView;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.util.AdBanner;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.AdHandlerManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner rotation through AdHandlerLayout against the local config server: priority order, the
 * cached config, bad configs, rollover on failure and the refresh rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdBannerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private AdPlay ads;
	/** The request times are taken when the game's frames hand on the listener's messages. */
	private static final long MARGIN = 500;

	/**
	 * Only tests that built no AdPlay still leave a GamePlay of their own, so endLast ends it
	 * before the next test starts.
	 */
	@After
	public void stop() {
		if (ads != null) {
			ads.stop();
		} else {
			GamePlay.endLast();
		}
	}

	@Test
	public void theBannerShowsTheLowestPriorityNetworkAndALaterStartUsesTheCachedConfig() throws Exception {
		// Priority decides the order, not the listing: 101 at priority 1 is asked before 138 at
		// priority 2, so AdView is the one shown.
		ads = new AdPlay(dir.getRoot(), 30, false,
				net(138, 2, ",\"param1\":\"MOPUB_UNIT\"") + "," + net(101, 1, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		SharedPreferences prefs = play.game.getSharedPreferences(AdBanner.SHORT_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getString("xim_config", "").contains("MOPUB_UNIT"));
		assertTrue(prefs.getLong("xim_timestamp", 0) > 0);
		assertNull(Game.banner.getBackground());
		int fetched = ads.server.requests(); // the banner's and the game's own fetch may both go out

		// The second start finds the cached config's timestamp still fresh, so no new fetch goes
		// out and the request count stays the same.
		play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		assertEquals(fetched, ads.server.requests());
	}

	@Test
	public void anErrorPageFromTheConfigServerKeepsTheCachedConfig() throws Exception {
		ads = new AdPlay(dir.getRoot(), 30, false, net(101, 1, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		SharedPreferences prefs = play.game.getSharedPreferences(AdBanner.SHORT_NAME, Context.MODE_PRIVATE);
		prefs.edit().putLong("xim_timestamp", 0).commit(); // expired
		AdHandlerManager.configUrl = ads.server.url().replace("app=%s&", ""); // answered with 400 and a text

		play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		// The failed fetch must not overwrite the stored config, which still names the unit of the
		// first start.
		assertTrue(prefs.getString("xim_config", "").contains("ADMOB_UNIT"));
	}

	@Test
	public void aConfigThatIsNoJsonShowsTheBackground() throws Exception {
		// The config written here is replaced right after, so the fetch returns HTML that fails to
		// parse.
		ads = new AdPlay(dir.getRoot(), 30, false, "");
		Files.writeString(new File(dir.getRoot(), "config.json").toPath(), "<html>maintenance</html>");
		GamePlay play = ads.start();
		// An AD_REQUESTED message with arg1 0 ends the request; the background is only checked
		// after it.
		until(play, () -> ads.messages.contains(AdHandlerData.AD_REQUESTED + ",0"));
		assertNotNull(Game.banner.getBackground());
	}

	@Test
	public void aRecreatedGameLeavesNoThreadOfItsOldBanner() throws Exception {
		ads = new AdPlay(dir.getRoot(), 1, false, net(101, 1, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		AdHandlerLayout old = Game.banner;
		// a device's window reports GONE to the banner when the game stops; Robolectric's does not
		old.dispatchWindowVisibilityChanged(View.GONE);
		play.controller.recreate();
		// The old banner's scheduler must end all its threads once its window is gone; the wait
		// times out otherwise.
		until(play, () -> old.scheduler.getPoolSize() == 0);
	}

	@Test
	public void greystripeShowsWithTheAppIdTheGameInitialisesItWithAndRollsOverWithout() throws Exception {
		// An empty param1 gives 118 no app id, so the banner rolls over to 101 and shows AdView.
		ads = new AdPlay(dir.getRoot(), 1, false, net(118, 1, ",\"param1\":\"\"") + "," + net(101, 2, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		assertNull(shown(BannerView.class));
		ads.stop();

		play.game.getSharedPreferences(AdBanner.SHORT_NAME, Context.MODE_PRIVATE).edit().clear().commit(); // the cached config
		ads = new AdPlay(dir.getRoot(), 1, false, net(118, 1, ",\"param1\":\"GS_APP\"") + "," + net(101, 2, ",\"param1\":\"ADMOB_UNIT\""));
		play = ads.start();
		// a banner asked before the game's config fetch has initialised the SDK rolls over, and
		// Greystripe is asked again after the refresh rate
		until(play, () -> shown(BannerView.class) != null);
		assertNull(shown(AdView.class));
	}

	@Test
	public void aFailingNetworkHandsOnToTheNext() throws Exception {
		ads = new AdPlay(dir.getRoot(), 30, false,
				net(101, 1, ",\"param1\":\"\"") + "," + net(138, 2, ",\"param1\":\"MOPUB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(MoPubView.class) != null);
		assertNull(shown(AdView.class));
	}

	@Test
	public void whenAllFailTheBackgroundShowsAndTheyAreTriedAgainAfterTheRefreshRate() throws Exception {
		// Both units are empty, so every network fails; the refresh rate of 2 s spaces the rounds.
		ads = new AdPlay(dir.getRoot(), 2, false, net(101, 1, ",\"param1\":\"\"") + "," + net(138, 2, ",\"param1\":\"\""));
		GamePlay play = ads.start();
		// Cleared so that the later assert proves a failing round set the background again.
		Game.banner.setBackground(null);
		// each round asks AdMob, MoPub, and then no network, which shows the background
		until(play, () -> ads.requestTimes.size() >= 6);
		assertNotNull(Game.banner.getBackground());
		assertEquals(0, Game.banner.getChildCount());
		// Request 2 closes the first round and request 3 opens the second: they must be at least
		// 2000 ms less MARGIN apart.
		assertTrue(ads.requestTimes.get(3) - ads.requestTimes.get(2) >= 2000 - MARGIN);
	}

	@Test
	public void afterTheRefreshRateTheNextAdIsShown() throws Exception {
		// With rotation on, the refresh asks the next network instead of the one just shown.
		ads = new AdPlay(dir.getRoot(), 2, true,
				net(101, 1, ",\"param1\":\"ADMOB_UNIT\"") + "," + net(138, 2, ",\"param1\":\"MOPUB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		until(play, () -> shown(MoPubView.class) != null);
		assertNull(shown(AdView.class));
		assertTrue(ads.requestTimes.get(1) - ads.requestTimes.get(0) >= 2000 - MARGIN);
	}

	@Test
	public void theBackKeyReachesTheBanner() {
		GamePlay play = new GamePlay();
		List<KeyEvent> keys = new ArrayList<>();
		// The banner only gets keys while focused; focusable in touch mode lets it take focus
		// without a touch.
		Game.banner.setFocusableInTouchMode(true);
		Game.banner.requestFocus();
		Game.banner.setOnKeyListener((View v, int code, KeyEvent event) -> keys.add(event));
		// Only ACTION_UP is sent; the game hands it to the focused banner and logs that the banner
		// must close.
		play.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(KeyEvent.KEYCODE_BACK, keys.get(0).getKeyCode());
		assertTrue(ShadowLog.getLogsForTag(Game.TAG).stream()
				.anyMatch(log -> log.msg.equals("We need to close banner on back key!")));
	}
}
