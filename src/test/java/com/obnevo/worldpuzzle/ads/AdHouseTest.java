package com.obnevo.worldpuzzle.ads;

import static com.obnevo.worldpuzzle.ads.AdPlay.net;
import static com.obnevo.worldpuzzle.ads.AdPlay.shown;
import static com.obnevo.worldpuzzle.ads.AdPlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adhandler.server.HouseAdServer;
import com.google.ads.AdView;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.GamePlay;
import com.zaldaren.ad.AdLayout;
import com.zaldaren.ad.utils.AdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** House ads: network 107 shows an AdLayout with the house-ad server's ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdHouseTest {
	/**
	 * The host in AdUtils' URLs; each test swaps it for the local house server's and restores it
	 * afterwards.
	 */
	private static final String HOST = "http://opt.adserver.example";
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private HouseAdServer house;
	private AdPlay ads;
	/**
	 * Read when the test object is built, before serve() rewrites the fields, so stop() can
	 * restore the old URLs.
	 */
	private final String[] urls = { AdUtils.paramsURL, AdUtils.adURL, AdUtils.CLICK_URL };

	@Before
	public void serve() throws Exception {
		house = new HouseAdServer(dir.getRoot());
		AdUtils.paramsURL = urls[0].replace(HOST, house.host());
		AdUtils.adURL = urls[1].replace(HOST, house.host());
		AdUtils.CLICK_URL = urls[2].replace(HOST, house.host());
	}

	@After
	public void stop() {
		// the shown house ad goes on loading by itself on a scheduler of its own
		AdLayout shown = (AdLayout) shown(AdLayout.class);
		if (shown != null) {
			shown.stopAds();
		}
		ads.stop();
		house.stop();
		AdUtils.paramsURL = urls[0];
		AdUtils.adURL = urls[1];
		AdUtils.CLICK_URL = urls[2];
	}

	private long adRequests() {
		// Only ad requests count here; params and click requests land in the same server log.
		return house.requests().stream().filter(r -> r.startsWith("/internal/?")).count();
	}

	@Test
	public void aHouseAdShowsExpandsOnClickAndCollapsesOnBackWithTheClickSent() throws Exception {
		// params.txt gives the server's time cycle, ad.html the ad markup with its network name in
		// a trailing comment.
		Files.writeString(new File(dir.getRoot(), "params.txt").toPath(), "1");
		Files.writeString(new File(dir.getRoot(), "ad.html").toPath(),
				"<a href=\"http://127.0.0.1/house\">Play Chess</a><!--{\"network\":\"house\"}-->");
		ads = new AdPlay(dir.getRoot(), 30, false, net(107, 1, ",\"param1\":\"HOUSE_APP\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdLayout.class) != null);
		AdLayout ad = (AdLayout) shown(AdLayout.class);
		WebView web = (WebView) ad.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Play Chess"));
		// the next ad is asked for after the server's time cycle of 1 s
		until(play, () -> adRequests() >= 2);

		// Acts as the tap on the ad's link; the ad then expands the banner to full height.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/house");
		assertTrue(ad.isExtendableMode());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, Game.banner.getLayoutParams().height);
		long clicked = System.currentTimeMillis();
		until(null, () -> System.currentTimeMillis() - clicked >= 2000); // a click counts once looked at for 2 s
		// a device's window hands the back key to the focused ad's onKeyPreIme before the game
		// sees it; Robolectric's WebView takes no focus and passes no pre-IME key on
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			web.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			// The frames let the ad handle each key before the next is sent.
			play.frames(0.05f);
		}
		assertFalse(ad.isExtendableMode());
		assertEquals(com.zaldaren.adhandler.AdHandlerData.getBannerHeight(play.game), Game.banner.getLayoutParams().height);
		// The click carries the app id from param1 and the network named in the ad's trailing
		// comment.
		until(play, () -> house.requests().stream().anyMatch(r -> r.startsWith("/internal/click/?") && r.contains("app=HOUSE_APP") && r.endsWith("network=house")));
	}

	@Test
	public void anEmptyHouseAdHandsOnToTheNextNetwork() throws Exception {
		// No ad.html is written, so the house ad comes back empty and the priority 2 network
		// shows.
		ads = new AdPlay(dir.getRoot(), 30, false,
				net(107, 1, ",\"param1\":\"HOUSE_APP\"") + "," + net(101, 2, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		assertNull(shown(AdLayout.class));
		// Exactly one ad request: the empty house ad is not asked for again before rolling over.
		assertEquals(1, adRequests());
	}
}
