/*
 * Adapts the Greystripe SDK, with the adapter itself acting as the banner listener. handle creates
 * and refreshes a BannerView; onReceivedAd then posts it to the layout for display, and
 * onFailedToReceiveAd detaches the listener and rolls over. For interstitials, readiness is
 * decided by AdHandlerData.showGreystripe and reported with id 118, and showInterstitialAd does
 * nothing.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class GreystripeAdapter extends AdHandlerAdapter implements BannerListener {
    /**
     * Set by handle and replaced on each call.
     */
    private BannerView banner;

    public GreystripeAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
        super(adHandlerLayout, network);
    }

    public GreystripeAdapter(Activity activity, Adnetwork network, Handler handler) {
        super(activity, network, handler);
    }

    @Override
    public void handle() {
        // Returns quietly, without rollover, when the layout or its activity has been collected.
        final AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout == null) {
            return;
        }
        final Activity activity = adHandlerLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        try {
            banner = new BannerView(activity);
            banner.addListener(this);
            banner.refresh();
        } catch (Exception e) {
            // Fall over to the next network if the banner can't be created
            adHandlerLayout.rollover();
            Log.e("main", "Exception while creating BannerView for Greystripe", e);
        }
    }

    @Override
    public void prepareInterstitialAd() {
        if (AdHandlerData.admanager != null) {
            Activity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Sends received when showGreystripe allows it and failed otherwise; with no handler,
            // nothing is sent.
            if (AdHandlerData.showGreystripe(activity) && handler != null) {
                Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, 118, 0).sendToTarget();
            } else if (handler != null) { // Send failure
                Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, 118, 0).sendToTarget();
            }
        }

    }

    @Override
    public void showInterstitialAd() {
    }

    @Override
    public void onReceivedAd(BannerView adView) {

        Log.d("main", "Greystripe success");
        Log.d("main", adView.toString());
        AdHandlerData.addText("Network: Greystripe success \n");

        final AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if (adHandlerLayout != null) {
            adHandlerLayout.adManager.resetRollover();
            // Rollover state is reset before the view is posted and display is scheduled, matching
            // the other banner adapters.
            adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, adView));
            adHandlerLayout.showThreadedDelayed();
        }
    }

    @Override
    public void onFailedToReceiveAd(BannerView adView) {
        AdHandlerData.addText("Network: Greystripe failure \n\n");

        Log.d("main", "Greystripe failure");
        final AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        // The listener is detached only while the layout is still live; otherwise this callback
        // ends with just the log text.
        if (adHandlerLayout != null) {
            adView.addListener(null);
            adHandlerLayout.rollover();
        }
    }

}
