/*
 * Adapts the AdMob SDK to the adapter contract for both banners and interstitials. For a banner,
 * handle builds an AdView with the network's param1 as the unit id, attaches simpleListener and
 * loads a request; the listener then either hands the view to the layout for display or calls
 * rollover. For an interstitial, prepareInterstitialAd loads an InterstitialAd whose listener
 * posts received or failed messages, and showInterstitialAd later displays it. Both request
 * builders apply the same test flag, keyword set and optional location.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.util.LocationUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdMobAdapter extends AdHandlerAdapter {

    /**
     * Banner callbacks. They fetch the layout through the weak reference again, because it may
     * have been collected while the ad loaded.
     */
    private AdListener simpleListener = new AdListener() {

        @Override
        public void onDismissScreen(Ad ad) {

        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            AdHandlerData.addText("Network: AdMob failure \n\n");
            Log.d("main", "AdMob failure");
            // Detaching the listener keeps any later callback from this ad from triggering a
            // second rollover.
            ad.setAdListener(null);
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                adHandlerLayout.rollover();
            }

        }

        @Override
        public void onLeaveApplication(Ad ad) {

        }

        @Override
        public void onPresentScreen(Ad ad) {

        }

        @Override
        public void onReceiveAd(Ad ad) {
            AdHandlerData.addText("Network: AdMob success \n");
            Log.d("main", "AdMob success");
            Log.d("main", ad.toString());
            AdView view = (AdView) ad;
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                // The order matters: rollover state is reset first, then the view is posted
                // through the layout's handler so the attach runs on that handler's thread, then
                // display is scheduled.
                adHandlerLayout.adManager.resetRollover();
                adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, view));
                adHandlerLayout.showThreadedDelayed();
            }

        }
    };

    /**
     * Interstitial callbacks; both outcomes report the fixed id 101 as arg1.
     */
    private AdListener interstitialListener = new AdListener() {
        @Override
        public void onReceiveAd(Ad ad) {
            Log.d("main", "INTER RECEIVED");
            ad.setAdListener(null);

            if (handler != null) {
                Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, 101, 0).sendToTarget();
            }
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            if (handler != null) {
                Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, 101, 0).sendToTarget();
            }
        }

        @Override
        public void onPresentScreen(Ad ad) {

        }

        @Override
        public void onDismissScreen(Ad ad) {

        }

        @Override
        public void onLeaveApplication(Ad ad) {

        }
    };


    /**
     * Set by prepareInterstitialAd and null until then, which makes showInterstitialAd do nothing.
     */
    InterstitialAd mInterstitial;

    public AdMobAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
        super(adHandlerLayout, network);
    }

    public AdMobAdapter(Activity activity, Adnetwork network, Handler handler) {
        super(activity, network, handler);
    }

    public void handle() {

        final AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();

        if (adHandlerLayout == null) {
            Log.d("main", "AdMob adHandlerLayout null");
            return;
        }


        final Activity activity = adHandlerLayout.activityReference.get();

        if (activity == null) {
            Log.d("main", "AdMob activity null");
            return;
        }


        try {
            AdView adMob = new AdView(activity, AdSize.BANNER, this.network.param1);
            adMob.setAdListener(simpleListener);

            AdRequest request = new AdRequest();
            request.setTesting(test);

            // An empty keywords string adds no keywords; otherwise "news,sport,news" becomes the
            // set {news, sport}, with duplicates dropped and spaces kept as they are.
            if (!this.network.keywords.equals("")) {
                String[] strings = this.network.keywords.split(",");
                List<String> list = Arrays.asList(strings);
                Set<String> set = new HashSet<String>(list);
                request.setKeywords(set);
            }


            // Location is added only when the network enables it, and LocationUtil is initialised
            // with the activity before it is read.
            if (this.network.location) {
                LocationUtil.init(activity);
                request.setLocation(LocationUtil.getCurrentLocation());
            }

            adMob.loadAd(request);
        } catch (IllegalArgumentException e) {
            adHandlerLayout.rollover();
        } catch (Exception e) {
            adHandlerLayout.rollover();
        }
    }

    @Override
    public void prepareInterstitialAd() {
        // Does nothing when the shared admanager has not been set.
        if (AdHandlerData.admanager != null) {
            Activity activity = activityReference.get();

            try {
                mInterstitial = new InterstitialAd(activity, this.network.param1);
                mInterstitial.setAdListener(interstitialListener);
                AdRequest adRequest = new AdRequest();
                adRequest.setTesting(test);

                if (!this.network.keywords.equals("")) {
                    String[] strings = this.network.keywords.split(",");
                    List<String> list = Arrays.asList(strings);
                    Set<String> set = new HashSet<String>(list);
                    adRequest.setKeywords(set);
                }

                if (this.network.location) {
                    LocationUtil.init(activity);
                    adRequest.setLocation(LocationUtil.getCurrentLocation());
                }

                mInterstitial.loadAd(adRequest);
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException becomes a failure message here; other exceptions
                // reach the caller.
                if (handler != null) {
                    Message.obtain(handler, AdHandlerData.INTER_AD_FAILED, 101, 0).sendToTarget();
                }
            }

        }
    }

    @Override
    public void showInterstitialAd() {
        if (mInterstitial != null) {
            mInterstitial.show();
        }
    }

}
