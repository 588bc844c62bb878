/*
 * Runnable that sets the ad view's web view to GONE, so it is hidden and takes no layout space.
 */
package com.applovin.adview;

import android.view.View;

final class HideWebViewRunnable implements Runnable
{
    private AppLovinAdView adView;

    HideWebViewRunnable(final AppLovinAdView adView)
    {
        this.adView = adView;
    }

    @Override
    public final void run()
    {
        adView.adWebView.setVisibility(View.GONE);
    }
}
