package com.obnevo.worldpuzzle.ads;

import static com.obnevo.worldpuzzle.ads.AdPlay.inter;
import static com.obnevo.worldpuzzle.ads.AdPlay.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.obnevo.worldpuzzle.GamePlay;
import com.zaldaren.adhandler.AdHandlerData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;

/** Each interstitial network is prepared through AdHandlerData, reports ready, and shows. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdInterstitialsTest {
	/**
	 * Each row is a network id and its JSON params fragment; 105 takes no params.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> networks() {
		return Arrays.asList(new Object[][] {
				{ 101, ",\"param1\":\"ADMOB_INTER\"" },
				{ 102, ",\"param1\":\"MM_APID\"" },
				{ 104, ",\"param1\":\"923\",\"param2\":\"66\"" },
				{ 105, "" },
				{ 111, ",\"param1\":\"TRANSPERA_KEY\",\"param2\":\"games\"" },
				{ 118, ",\"param1\":\"GS_APP\"" },
				{ 128, ",\"param1\":\"YUME_DOMAIN\",\"param2\":\"YUME_SERVER\"" },
				{ 200, ",\"param1\":\"inter:123;icon:456;push:789\",\"param2\":\"\"" },
				{ 206, ",\"param1\":\"inter;push;social\",\"param2\":\"\"" } });
	}

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final int id;
	private final String params;
	private AdPlay ads;

	public AdInterstitialsTest(int id, String params) {
		this.id = id;
		this.params = params;
	}

	@After
	public void stop() {
		ads.stop();
	}

	@Test
	public void theInterstitialIsPreparedAndShown() throws Exception {
		// No banner networks, so only the interstitial list holds the network under test.
		ads = new AdPlay(dir.getRoot(), 30, false, "", inter(id, params));
		GamePlay play = ads.start();
		AdHandlerData.prepareInterstitialAd(play.game, id);
		// A message with what 1 and arg1 set to the id reports this network's interstitial ready.
		until(play, () -> ads.messages.contains("1," + id));
		assertTrue(AdHandlerData.isInterstititialReady());

		AdHandlerData.showInterstitialAd();
		play.frames(0.5f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Some networks show a Dialog, others start an activity; either counts as shown.
		assertTrue(dialog != null && dialog.isShowing()
				|| shadowOf(play.game.getApplication()).getNextStartedActivity() != null);
	}
}
