package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.Logger;

import java.lang.ref.WeakReference;

/**
 * Ad load listener that holds its ad view only through a weak reference.
 *
 * @see AppLovinAdLoadListener
 */
final class WeakAdLoadListener implements AppLovinAdLoadListener
{
    //
    // Private members
    //
    private final WeakReference viewRef;
    /**
     * Used only when a received ad finds its view already collected.
     */
    private final Logger logger;

    //
    // Constructors
    //

    /**
     * Create a weak reference ad loader listener
     * by providing an ad view and a logger
     *
     * @param adView the ad view to notify
     * @param logger a logger to handle errors
     */
     WeakAdLoadListener(final AppLovinAdView adView, final Logger logger)
    {
        if (adView == null)
        {
            throw new IllegalArgumentException("No view specified");
        }

        if (logger == null)
        {
            throw new IllegalArgumentException("No logger specified");
        }

        // A weak reference lets the ad view be collected while a load is still pending, so the
        // listener must check for null on every callback.
        viewRef = new WeakReference(adView);

        this.logger = logger;
    }

    @Override
    public final void adReceived( final AppLovinAd appLovinAd )
    {
        final AppLovinAdView view = (AppLovinAdView) viewRef.get();

        if (view != null)
        {
            // Hands the ad to the view that started the load, if that view is still alive.
            view.onAdRecieved(appLovinAd);
        }
        else
        {
            logger.error("AppLovinAdView", "Ad view has been garbadge collected by the time an ad was recieved", null);
        }
    }

    @Override
    public final void failedToReceiveAd( final int errorCode )
    {
        // A failure reported after the view is gone is dropped without logging, unlike a received
        // ad.
        final AppLovinAdView view = (AppLovinAdView) viewRef.get();

        if (view != null)
        {
            view.onFailedToRecieveAd(errorCode);
        }
    }
}
