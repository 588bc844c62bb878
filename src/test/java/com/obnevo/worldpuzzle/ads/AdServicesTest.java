package com.obnevo.worldpuzzle.ads;

import static com.obnevo.worldpuzzle.ads.AdPlay.inter;
import static com.obnevo.worldpuzzle.ads.AdPlay.net;
import static com.obnevo.worldpuzzle.ads.AdPlay.shown;
import static com.obnevo.worldpuzzle.ads.AdPlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adhandler.server.HouseAdServer;
import com.applovin.notifications.AppLovinUiNotifications;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinNotificationListener;
import com.applovin.sdk.AppLovinNotificationType;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.AdView;
import com.obnevo.worldpuzzle.Game;
import com.obnevo.worldpuzzle.GamePlay;
import com.obnevo.worldpuzzle.util.AdBanner;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.adapters.ApplovinAdapter;
import com.zaldaren.adhandler.adapters.LeadboltAdapter;
import com.zaldaren.adhandler.util.AdHandlerUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The ad code's other jobs: a failed interstitial, AppLovin, the push ads and AdHandlerData's helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdServicesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private AdPlay ads;

	@After
	public void stop() {
		if (ads != null) {
			ads.stop();
		}
		// testBuild's view and the social ad are static, so they would reach the next test if not
		// reset.
		AdHandlerData.testBuild(null);
		AdHandlerData.disableSocialAd();
		GamePlay.endLast();
	}

	@Test
	public void anInterstitialWithoutItsUnitIdReportsFailed() throws Exception {
		// The empty param1 leaves the interstitial without a unit id, which is reported as message
		// 0,101.
		ads = new AdPlay(dir.getRoot(), 30, false, "", inter(101, ",\"param1\":\"\""));
		GamePlay play = ads.start();
		AdHandlerData.prepareInterstitialAd(play.game, 101);
		until(play, () -> ads.messages.contains("0,101"));
	}

	@Test
	public void millennialsInterstitialIsReadyAgainInARecreatedGame() throws Exception {
		// Two rounds: the second game must report the interstitial ready again after the first was
		// stopped and shown.
		for (int game = 0; game < 2; game++) {
			if (ads != null) {
				ads.stop();
			}
			ads = new AdPlay(dir.getRoot(), 30, false, "", inter(102, ",\"param1\":\"MM_APID\""));
			GamePlay play = ads.start();
			AdHandlerData.prepareInterstitialAd(play.game, 102);
			until(play, () -> ads.messages.contains("1,102"));
			AdHandlerData.showInterstitialAd();
		}
	}

	@Test
	public void appLovinLoadsAdsTracksThemAndEnablesItsNotifications() throws Exception {
		GamePlay play = new GamePlay();
		AppLovinSdk sdk = AppLovinSdk.getInstance(play.game);
		AppLovinAdService service = sdk.getAdService();
		List<String> got = new ArrayList<>();
		AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				got.add(ad.getHtml());
			}

			@Override
			public void failedToReceiveAd(int errorCode) {
				got.add("failed " + errorCode);
			}
		};
		service.loadNextAd(AppLovinAdSize.BANNER, listener);
		service.loadNextAd("zone7", listener);
		// An empty zone is answered with failure code 204 instead of an ad.
		service.loadNextAd("", listener);
		play.frames(0.1f);
		assertTrue(got.get(0).contains("banner"));
		assertTrue(got.get(1).contains("zone7"));
		assertEquals("failed 204", got.get(2));

		service.trackAdClick(new AppLovinAd(got.get(0)));
		service.trackConversion();
		play.frames(0.1f);
		service.trackConversion(); // once only
		play.frames(0.1f);
		// The second conversion is left out, so only the click and one conversion are tracked.
		assertEquals(Arrays.asList("click " + got.get(0), "conversion"), sdk.getTracked());

		AppLovinUiNotifications.enableUiEvents(play.game);
		Map<AppLovinNotificationType, AppLovinNotificationListener> listeners = sdk.getNotificationService().getEnabledListeners();
		assertEquals("BarNotificationListener", listeners.get(AppLovinNotificationType.BAR).getClass().getSimpleName());
		assertEquals("ToastNotificationListener", listeners.get(AppLovinNotificationType.TOAST).getClass().getSimpleName());
	}

	@Test
	public void thePushAdsAnnouncedByTheConfigRunThroughTheirSdks() throws Exception {
		ads = new AdPlay(dir.getRoot(), 30, false, "", inter(200, ",\"param1\":\"inter:123;icon:456;push:789\",\"param2\":\"\"")
				+ "," + inter(206, ",\"param1\":\"inter;push;social\",\"param2\":\"\""));
		GamePlay play = ads.start();
		// The push ads are only shown after messages 5,0 and 6,0 have come in from the config's
		// set-up.
		until(play, () -> ads.messages.contains("5,0") && ads.messages.contains("6,0"));
		LeadboltAdapter.showPushAndIconAds(play.game);
		ApplovinAdapter.showPushAndSocialAds(play.game);
		play.frames(0.1f);

		NotificationManager notifications = (NotificationManager) play.game.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification, one shortcut broadcast named after the icon id 456 from param1, and an
		// open dialog.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertTrue(shadowOf(play.game.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "Leadbolt ad 456".equals(i.getStringExtra(android.content.Intent.EXTRA_SHORTCUT_NAME))));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void testBuildShowsTheFetchAndAdapterText() throws Exception {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		// testBuild writes the fetch and adapter text into this view; stop() resets it to null.
		AdHandlerData.testBuild(text);
		ads = new AdPlay(dir.getRoot(), 30, false, net(101, 1, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> text.getText().toString().contains("Network: AdMob success"));
		// The text starts with the banner's preferences name, as the code writes it.
		assertTrue(text.getText().toString().startsWith("Preferencess:" + AdBanner.SHORT_NAME));
	}

	/** Robolectric's contacts provider, holding one contact without a photo. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					ContactsContract.Data.PHOTO_ID, ContactsContract.Data._ID });
			// The null PHOTO_ID is what puts this row in the list of contacts without a photo.
			cursor.addRow(new Object[] { "Anna", null, 7 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theSocialStripNamesAContact() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The provider and the permission must be in place before enableSocialAd reads the
		// contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
		AdHandlerData.enableSocialAd(app);
		// the contacts are read on AdHandlerData's thread
		until(null, () -> !AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList().isEmpty());
		ads = new AdPlay(dir.getRoot(), 30, false, net(101, 1, ",\"param1\":\"ADMOB_UNIT\""));
		GamePlay play = ads.start();
		until(play, () -> shown(AdView.class) != null);
		// The strip holds a text that names the provider's contact.
		assertTrue(texts(Game.banner).stream().anyMatch(t -> t.startsWith("Anna may ")));
		play.frames(0.1f);
		assertEquals(Game.banner.getChildAt(0).getBottom(), shown(AdView.class).getTop()); // below the strip
	}

	/**
	 * Collects the text of every TextView under the view, depth first, the view itself before its
	 * children.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	@Test
	public void sendZaldarenInfoPostsTheAppAndLocationToTheServer() throws Exception {
		HouseAdServer house = new HouseAdServer(dir.getRoot());
		String url = AdHandlerUtils.infoURL;
		// Info requests go to the local house server; the finally block restores the URL and stops
		// the server.
		AdHandlerUtils.infoURL = url.replace("http://opt.adserver.example", house.host());
		try {
			GamePlay play = new GamePlay();
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			// The request must end with the coordinates exactly as set here: lat 52.5 and lon
			// 13.4.
			here.setLatitude(52.5);
			here.setLongitude(13.4);
			shadowOf((LocationManager) play.game.getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
			AdHandlerData.sendZaldarenInfo(play.game);
			until(play, () -> !house.requests().isEmpty());
			String request = house.requests().get(0);
			assertTrue(request, request.startsWith("/internal/info/?platform=android&app=com.zaldaren.mind_games_free"));
			assertTrue(request, request.endsWith("&lat=52.5&lon=13.4"));
		} finally {
			AdHandlerUtils.infoURL = url;
			house.stop();
		}
	}
}
