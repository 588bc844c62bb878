package com.obnevo.worldpuzzle.ads;

import static com.obnevo.worldpuzzle.ads.AdPlay.net;
import static com.obnevo.worldpuzzle.ads.AdPlay.shown;
import static com.obnevo.worldpuzzle.ads.AdPlay.until;
import static org.junit.Assert.assertNull;

import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.GamePlay;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;

/** Each banner network (Greystripe: AdBannerTest) shows its ad view in the game's banner through its adapter. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdNetworksTest {
	/**
	 * Each row holds the networks JSON and the view class that must end up shown in the banner.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> networks() {
		return Arrays.asList(new Object[][] {
				{ net(101, 1, ",\"param1\":\"ADMOB_UNIT\""), com.google.ads.AdView.class },
				{ net(102, 1, ",\"param1\":\"MM_APID\""), com.millennialmedia.android.MMAdView.class },
				{ net(103, 1, ",\"param1\":\"INMOBI_APP\""), com.inmobi.androidsdk.IMAdView.class },
				{ net(104, 1, ",\"param1\":\"923\",\"param2\":\"65\""), com.smaato.soma.BannerView.class },
				// Pontiflex has no banner SDK here (only its interstitial one), so 105 hands on to the next
				{ net(105, 1, "") + "," + net(101, 2, ",\"param1\":\"ADMOB_UNIT\""), com.google.ads.AdView.class },
				{ net(110, 1, ",\"param1\":\"MOBGOLD_PUB\""), com.android.sdk.mobgold.MobRequest.class },
				{ net(113, 1, ",\"param1\":\"NEXAGE_DCN\",\"param2\":\"NEXAGE_POS\""), com.nexage.android.NexageAdView.class },
				{ net(120, 1, ",\"param1\":\"42\",\"param2\":\"SPOT\""), com.jumptap.adtag.JtAdView.class },
				{ net(138, 1, ",\"param1\":\"MOPUB_UNIT\""), com.mopub.mobileads.MoPubView.class },
				{ net(206, 1, ",\"param1\":\"push\",\"param2\":\"\""), com.applovin.adview.AppLovinAdView.class } });
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final String networks;
	private final Class<?> view;
	private AdPlay ads;

	public AdNetworksTest(String networks, Class<?> view) {
		this.networks = networks;
		this.view = view;
	}

	@After
	public void stop() {
		ads.stop();
	}

	@Test
	public void theNetworkShowsItsAdInTheBanner() throws Exception {
		ads = new AdPlay(dir.getRoot(), 1, false, networks);
		GamePlay play = ads.start();
		// The background must be gone once the network's view shows.
		until(play, () -> shown(view) != null && Game.banner.getBackground() == null);
		// One more second, a full refresh at rate 1, must not bring the background back.
		play.frames(1);
		assertNull(Game.banner.getBackground());
	}
}
