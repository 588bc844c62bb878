/*
 * Loads the ad view's current ad into its web view when run; with no current ad nothing happens.
 */
package com.applovin.adview;

final class AdRenderRunnable implements Runnable
{
    private AppLovinAdView adView;

    AdRenderRunnable( final AppLovinAdView adView)
    {
        this.adView = adView;
    }

    @Override
    public final void run()
    {
        if ( adView.currentAd != null )
        {
            adView.adWebView.setAd( adView.currentAd );
        }
    }
}
