package com.applovin.sdk;

import android.app.Activity;

/**
 * <p>Service for loading ads and tracking ad clicks and conversions.</p>
 * <p>Ads can be loaded by size using {@link #loadNextAd(AppLovinAdSize, AppLovinAdLoadListener)}
 * or by ad ID using {@link #loadNextAd(String, AppLovinAdLoadListener)}.</p>
 */
public class AppLovinAdService {

    /**
     * Endpoint paths are built from the base path, so changing URI_AD_SERVICE moves every derived
     * path with it.
     */
    public static String URI_AD_SERVICE        = "/adservice";
    public static String URI_TRACK_CLICK       = URI_AD_SERVICE + "/track_click";
    public static String URI_CLOSE_AD          = URI_AD_SERVICE + "/close_ad";
    public static String URI_LANDING_PAGE_AD   = URI_AD_SERVICE + "/landing_page";
    public static String URI_NEXT_AD           = URI_AD_SERVICE + "/next_ad";

    private final AppLovinSdk sdk;

    /**
     * The service needs an sdk for every request it schedules, so a null one is rejected at
     * construction.
     */
    AppLovinAdService(AppLovinSdk sdk) {
        if (sdk == null) throw new IllegalArgumentException("No sdk specified");

        this.sdk = sdk;
    }

    /**
     * <p>Asynchronously loads the next ad for the size specified.
     * The result is passed to the provided {@link AppLovinAdLoadListener}.</p>
     *
     * @param size The ad size to load.
     * @param adLoadListener A listener to receive the ad.
     * @throws java.lang.IllegalArgumentException if no ad size or no callback is specified
     */
    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener adLoadListener) {
        if ( size == null ) throw new IllegalArgumentException( "No ad size specified" );
        if ( adLoadListener == null ) throw new IllegalArgumentException( "No callback specified" );

        // Loading goes through a task object handed to the sdk's scheduler with zero delay, so the
        // call returns before any ad arrives.
        final h adFetcher = new h( size, adLoadListener, sdk );
        sdk.a().a( adFetcher, z.MAIN, 0L );
    }

    /**
     * <p>Asynchronously loads the next ad for the given ad ID.
     * The result is passed to the provided {@link AppLovinAdLoadListener}.</p>
     *
     * @param zoneId ID of the ad to load.
     * @param adLoadListener A listener to receive the ad.
     * @throws java.lang.IllegalArgumentException if no ad ID or no callback is specified
     */
    public void loadNextAd(final String zoneId, final AppLovinAdLoadListener adLoadListener) {
        // Only null is rejected here; an empty zone ID is passed on to the fetcher.
        if ( zoneId == null ) throw new IllegalArgumentException( "No ad ID specified" );
        if ( adLoadListener == null ) throw new IllegalArgumentException( "No callback specified" );

        final h adFetcher = new h( zoneId, adLoadListener, sdk );
        sdk.a().a( adFetcher, z.MAIN, 0L );
    }

    /**
     * <p>Displays an opt-in prompt for Social Ads.</p>
     * <p>If an opt-in decision has already been stored, no prompt will be shown.</p>
     *
     * @param activity Activity to show the opt-in prompt on top of.
     * @throws java.lang.IllegalArgumentException if no parent activity is specified
     */
    public void promptSocialAdsOptin(final Activity activity) {
        if ( activity == null ) throw new IllegalArgumentException( "No parent activity specified" );

        // Skip the prompt when a decision has already been stored
        final String optinStatus = (String) sdk.a(af.o);
        if ( AppLovinSdk.a.equals( optinStatus ) || AppLovinSdk.b.equals( optinStatus ) ) {
            return;
        }

        final u opt = new u( activity, sdk );
        sdk.a().a( opt, z.MAIN, 0L );
    }

    /**
     * <p>Tracks a click on the given ad.</p>
     *
     * @param ad The ad to track the click on.
     * @throws java.lang.IllegalArgumentException if no ad is specified
     */
    public void trackAdClick(final AppLovinAd ad) {
        if ( ad == null ) throw new IllegalArgumentException( "No ad specified" );

        // The click is recorded by a scheduled task, so trackAdClick returns before the request
        // runs.
        final g clicker = new g( ad, sdk );
        sdk.a().a( clicker, z.MAIN, 0L );
    }

    /**
     * <p>Tracks a user conversion event, unless a conversion has already been tracked.</p>
     */
    public void trackConversion() {
        // The "conversion_tracked" flag defaults to false, so a fresh install always schedules one
        // conversion post.
        if ( !sdk.getSettingsManager().a().getBoolean( "conversion_tracked", false ) ) {
            final N conversionPoster = new N( sdk );
            sdk.a().a(conversionPoster, z.MAIN, 0L);
        }
    }
}
