/*
 * Defines the common base for per-network ad adapters and the factories that pick one by numeric
 * network id. A banner adapter is built from an AdHandlerLayout and reports back to it, while an
 * interstitial adapter is built from an Activity plus a Handler and reports by posting messages
 * that carry the network id. Each factory probes for the network's SDK class with Class.forName
 * before building the adapter. When the id is unmatched or the class is absent, it falls back to
 * unknownAdNetwork, which logs and yields null. The static handle method joins these for banners:
 * it resolves the adapter and calls its handle, or throws if none could be made.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Subclasses implement three entry points: handle loads and shows a banner, prepareInterstitialAd
 * fetches an interstitial and signals the outcome through the handler, and showInterstitialAd
 * displays one already prepared.
 */
public abstract class AdHandlerAdapter {
    public abstract void handle();

    public abstract void prepareInterstitialAd();

    public abstract void showInterstitialAd();

    /**
     * Both references are weak, so an adapter waiting on a network callback does not keep the
     * activity or layout alive; code must re-read them with get() and handle null.
     */
    protected final WeakReference<Activity> activityReference;
    protected final WeakReference<AdHandlerLayout> adHandlerLayoutReference;
    protected Adnetwork network;
    /**
     * Copied from the test-mode setting at construction, so later changes to that setting do not
     * reach an existing adapter; subclasses pass it into their ad requests.
     */
    protected boolean test = false;
    /**
     * Only the interstitial constructor sets this; banner adapters leave it null, which makes
     * sendMessage do nothing for them.
     */
    protected Handler handler;

    /**
     * Banner constructor. The activity is taken from the layout's own weak reference, so it may
     * already be null here, but the layout itself must be live because its extra settings are read
     * at once.
     */
    public AdHandlerAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
        this.adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
        this.activityReference = new WeakReference<Activity>(adHandlerLayout.activityReference.get());
        this.network = network;
        this.test = this.adHandlerLayoutReference.get().extra.testMode;
    }

    /**
     * Interstitial constructor: no layout is kept, so adHandlerLayoutReference is null and
     * banner-only paths must not run on this instance. Test mode is read from the shared
     * admanager, which must already be set.
     */
    public AdHandlerAdapter(Activity activity, Adnetwork network, Handler handler) {
        this.adHandlerLayoutReference = null;
        this.activityReference = new WeakReference<Activity>(activity);
        this.network = network;
        this.handler = handler;
        this.test = AdHandlerData.admanager.extra.testMode;
    }

    /**
     * Reports a received interstitial with the network id as arg1 and 0 as arg2, so the receiver
     * can tell which adapter is ready.
     */
    protected void sendMessage() {
        if (handler != null) {
            Message.obtain(handler, AdHandlerData.INTER_AD_RECEIVED, network.id, 0).sendToTarget();
        }
    }

    /**
     * Banner factory. For example, an Adnetwork with id 101 whose SDK class resolves yields an
     * AdMobAdapter bound to the layout, while id 999 reaches the default case and yields null
     * after a warning.
     */
    public static AdHandlerAdapter getAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network) {
        AdHandlerAdapter adapter = null;
        try {

            // Each case probes one SDK class before constructing; a class that cannot be found
            // throws ClassNotFoundException, which is handled below.
            switch (network.id) {
                case 101:
                    if (Class.forName("com.google.ads.AdView") != null) {
                        adapter = new AdMobAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 102:
                    if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
                        adapter = new MMediaAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 103:
                    if (Class.forName("com.inmobi.androidsdk.IMBrowserActivity") != null) {
                        adapter = new InmobiAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 104:
                    if (Class.forName("com.smaato.soma.BannerView") != null) {
                        adapter = new SmaatoAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 105:
                    if (Class.forName("com.pontiflex.mobile.sdk.AdManager") != null) {
                        adapter = new PontiflexAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 107:
                    if (Class.forName("com.zaldaren.ad.AdLayout") != null) {
                        adapter = new ZaldarenAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 110:
                    if (Class.forName("com.android.sdk.mobgold.MobRequest") != null) {
                        adapter = new MobgoldAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 113:
                    if (Class.forName("com.nexage.android.NexageAdView") != null) {
                        adapter = new NexageAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 118:
                    if (Class.forName("com.greystripe.android.sdk.BannerView") != null) {
                        adapter = new GreystripeAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 120:
                    if (Class.forName("com.jumptap.adtag.JtAdView") != null) {
                        adapter = new JumptapAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 138:
                    if (Class.forName("com.mopub.mobileads.MoPubActivity") != null) {
                        adapter = new MoPubAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                case 206:
                    if (Class.forName("com.applovin.adview.AppLovinAdView") != null) {
                        adapter = new ApplovinAdapter(adHandlerLayout, network);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(
                                adHandlerLayout, network);
                    }
                    break;
                // Ids with no banner adapter, including ones that only the interstitial factory
                // handles such as 111 or 128, end up here.
                default:
                    adapter = AdHandlerAdapter.unknownAdNetwork(adHandlerLayout, network);
            }

        } catch (ClassNotFoundException e) {
            // A failed probe in any case lands here, so the caller gets null rather than an
            // exception.
            adapter = AdHandlerAdapter.unknownAdNetwork(adHandlerLayout, network);
        }

        // May be null, so callers must check it, as handle below does.
        return adapter;
    }

    /*Interstitial adapters*/
    public static AdHandlerAdapter getAdapter(Activity activity, Adnetwork network, Handler handler) {
        // Interstitial factory. Its set of ids differs from the banner factory's, and for some
        // shared ids, such as 105 and 206, it probes a different class.
        AdHandlerAdapter adapter = null;
        try {

            switch (network.id) {
                case 101:
                    if (Class.forName("com.google.ads.AdView") != null) {
                        adapter = new AdMobAdapter(activity, network, handler);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                    }
                    break;
                case 102:
                    if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
                        adapter = new MMediaAdapter(activity, network, handler);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                    }
                    break;
                case 104:
                    if (Class.forName("com.smaato.soma.BannerView") != null) {
                        adapter = new SmaatoAdapter(activity, network, handler);
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                    }
                    break;
                case 105:
                    if (Class.forName("com.pontiflex.mobile.webview.sdk.AdManager") != null) {
                        adapter = new PontiflexAdapter(activity, network, handler);
                        break;
                    } else {
                        Log.w("main", "Class not found " + network.id);
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                        break;
                    }
                case 111:
                    if (Class.forName("com.transpera.sdk.android.videoad.TransperaAd") != null) {
                        adapter = new TransperaAdapter(activity, network, handler);
                        break;
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                        break;
                    }
                case 118:
                    if (Class.forName("com.greystripe.android.sdk.BannerView") != null) {
                        adapter = new GreystripeAdapter(activity, network, handler);
                        break;
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                        break;
                    }
                case 128:
                    // Id 128 is gated on platform API level 8 or above instead of a class probe;
                    // on an older platform it yields null.
                    if (isSdkApiMoreOrEquals(8)) {
                        adapter = new YuMeAdapter(activity, network, handler);
                        break;
                    } else {
                        Log.w("main", "YuMe is not supported. API level less than 8");
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                        break;
                    }
                case 200:
                    if (Class.forName("com.Leadbolt.AdController") != null) {
                        adapter = new LeadboltAdapter(activity, network, handler);
                        break;
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                        break;
                    }
                case 206:
                    if (Class.forName("com.applovin.adview.AppLovinInterstitialAd") != null) {
                        adapter = new ApplovinAdapter(activity, network, handler);
                        break;
                    } else {
                        adapter = AdHandlerAdapter.unknownAdNetwork(network);
                        break;
                    }
                default:
                    adapter = AdHandlerAdapter.unknownAdNetwork(network);
            }

        } catch (ClassNotFoundException e) {
            // Unlike the banner factory, this path logs the id before falling back to null.
            Log.w("main", "Class not found 2 " + network.id);
            adapter = AdHandlerAdapter.unknownAdNetwork(network);
        }

        return adapter;
    }

    /**
     * Returns true only when SDK_INT can be read and is at least apiLevel; any reflection failure
     * is logged and counts as false. For apiLevel 8 on a platform reporting 7, the comparison
     * fails and false is returned.
     */
    private static boolean isSdkApiMoreOrEquals(int apiLevel) {
        // SDK_INT is read by reflection, as it may be missing on old platforms.

        boolean isSdkApiMoreOrEquals = false;
        try {
            final Field SDK_INT = Build.VERSION.class.getDeclaredField("SDK_INT");
            // getInt(null) works here because SDK_INT is a static field.
            if (SDK_INT.getInt(null) >= apiLevel) {
                isSdkApiMoreOrEquals = true;
            }
        } catch (NoSuchFieldException ex) {
            Log.e("main", ex.toString());
        } catch (SecurityException e) {
            Log.e("main", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("main", e.toString());
        }
        return isSdkApiMoreOrEquals;


    }

    /**
     * Always returns null after a warning; the return type lets factory branches assign the result
     * directly.
     */
    public static AdHandlerAdapter unknownAdNetwork(Adnetwork network) {
        Log.w("main", "Unsupported network type: " + network.id);
        return null;
    }

    /**
     * Behaves like the one-argument form; the layout argument is accepted but not used.
     */
    public static AdHandlerAdapter unknownAdNetwork(AdHandlerLayout adHandlerLayout, Adnetwork network) {
        Log.w("main", "Unsupported network type: " + network.id);
        return null;
    }

    /**
     * Throws a plain Exception when no adapter could be made, and any exception from the adapter's
     * own handle also propagates to the caller.
     */
    public static void handle(AdHandlerLayout adhandlerLayout, Adnetwork network) throws Throwable {
        AdHandlerAdapter adapter = AdHandlerAdapter.getAdapter(adhandlerLayout, network);
        if (adapter != null) {
            adapter.handle();
        } else {
            throw new Exception("Invalid adapter");
        }
    }
}
