/*
 * Adapts the AppLovin SDK for banners and interstitials, and keeps process-wide flags parsed from
 * a parameter string. handle creates a banner view, starts loading it, attaches a load listener
 * that shows the view or rolls over, and also posts the view to the layout along with the network.
 * The interstitial path does no loading of its own: prepareInterstitialAd signals readiness at
 * once and showInterstitialAd asks the SDK to show. parseParam has to run before the static flag
 * getters or showPushAndSocialAds reflect any setting.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.notifications.AppLovinUiNotifications;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

public class ApplovinAdapter extends AdHandlerAdapter {
    /**
     * These flags are static, so one parse affects every instance; parseParam only ever sets them
     * to true.
     */
    private static boolean isPushNotification = false;
    private static boolean isInterstitial = false;
    private static boolean isSocialOptin = false;

    private static final String PUSH_NOTIFICATION = "push";
    private static final String INTERSTITIAL = "inter";
    private static final String SOCIAL_OPTIN = "social";

    private static final String DELIMETER = ";";

    public ApplovinAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
        super(adHandlerLayout, network);
    }

    public ApplovinAdapter(Activity activity, Adnetwork network, Handler handler) {
        super(activity, network, handler);
    }

    /**
     * Spaces are removed and the text lower-cased, then split on ";". Each token is matched by
     * substring in the order social, push, inter, so one token sets at most one flag. For example
     * " Push ; INTER " becomes "push;inter" and sets the push and interstitial flags.
     */
    public static void parseParam(String param) {
        param = param.trim().replace(" ", "").toLowerCase();
        String[] strings = param.split(DELIMETER);
        for (String string : strings) {
            if (string.contains(SOCIAL_OPTIN)) {
                isSocialOptin = true;
            } else if (string.contains(PUSH_NOTIFICATION)) {
                isPushNotification = true;
            } else if (string.contains(INTERSTITIAL)) {
                isInterstitial = true;
            }

        }
    }

    @Override
    public void handle() {
        Log.i("main", "Handle Applovin");


        final AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();


        if (adHandlerLayout != null) {
            final Activity activity = adHandlerLayout.activityReference.get();

            if (activity != null) {
                final AppLovinAdView appLovinAdView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);


                appLovinAdView.loadNextAd();

                // Rollover state is reset as soon as loading starts, and again when an ad arrives.
                adHandlerLayout.adManager.resetRollover();
                appLovinAdView.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {

                        Log.d("main", "Applovin banner success");
                        Log.d("main", ad.getHtml());
                        AdHandlerData.addText("Network: Applovin success \n");

                        // Clearing the listener stops further load callbacks for this view.
                        appLovinAdView.setAdLoadListener(null);
                        AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
                        if (adHandlerLayout != null) {
                            adHandlerLayout.adManager.resetRollover();
                            adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, appLovinAdView));
                            adHandlerLayout.showThreadedDelayed();
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        Log.d("main", "Applovin banner failure");
                        AdHandlerData.addText("Network: Applovin failure \n\n");
                        appLovinAdView.setAdLoadListener(null);
                        AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
                        if (adHandlerLayout != null) {
                            adHandlerLayout.rollover();
                        }
                    }
                });
                // This second post uses the four-argument ViewAdRunnable with the network and a
                // true flag; an IllegalArgumentException from it is only logged.
                try {
                    adHandlerLayout.handler.post(new AdHandlerLayout.ViewAdRunnable(adHandlerLayout, appLovinAdView, network, true));
                } catch (IllegalArgumentException e) {
                    Log.e("main", e.toString());
                }
            }
        }
    }

    @Override
    public void prepareInterstitialAd() {
        // Reports received straight away without preloading, so a received message does not mean
        // an ad is cached.
        sendMessage();
    }

    @Override
    public void showInterstitialAd() {
        Activity activity = activityReference.get();
        // Skips the show when the activity is gone or already finishing.
        if (activity != null && !activity.isFinishing()) {
            AppLovinInterstitialAd.show(activity);
        }
    }

    public static boolean isPushNotification() {
        return isPushNotification;
    }

    public static boolean isInterstitial() {
        return isInterstitial;
    }

    public static boolean isSocialOptin() {
        return isSocialOptin;
    }

    /**
     * Each prompt runs only if parseParam set its flag.
     */
    public static void showPushAndSocialAds(final Activity activity) {
        if (isSocialOptin()) {
            AppLovinSdk.getInstance(activity).getAdService().promptSocialAdsOptin(activity);
        }
        if (isPushNotification()) {
            AppLovinUiNotifications.enableUiEvents(activity);
        }
    }
}
