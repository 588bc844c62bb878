package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.greystripe.android.sdk.GSSDK;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Contact;
import com.zaldaren.adhandler.obj.Extra;
import com.zaldaren.adhandler.obj.Gender;
import com.zaldaren.adhandler.util.AdHandlerUtils;
import com.zaldaren.adhandler.util.LocationUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Static hub that holds the ad manager, listener, colours and readiness flags for the whole
 * process; its methods are called from the UI thread and from worker threads, so the flags are
 * shared between them.
 */
public class AdHandlerData {

    /**
     * Message codes sent to the listener handler set through setListener; CONFIG_READY is sent
     * once the configuration has loaded.
     */
    public static final int CONFIG_READY            = 2;
    public static final int AD_REQUESTED            = 3;
    public static final int INTER_AD_FAILED         = 0;
    public static final int INTER_AD_RECEIVED       = 1;
    public static final int INTER_AD_AIRPUSH        = 4;
    public static final int INTER_AD_LEADBOLT       = 5;
    public static final int INTER_AD_APPLOVIN       = 6;

    private static TextView texViewTestMode         = null;

    private static boolean testBuildMode            = false;

    private static Handler adHandler;

    private static ConnectivityManager cm;

    private static int bgColor;

    public static AdHandlerManager admanager        = null;
    public static AdHandlerAdapter interstitialAdapter = null;

    private static GSSDK greystripeSDK;

    private static int textColor                    = Color.BLUE;

    private static volatile boolean isConfigReady   = false;
    private static boolean isFullscreenAdReady      = false;


    /**
     * A single worker thread, so config, info and contact jobs run one after another and never
     * overlap.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public StringBuilder log;

    /**
     * Bound to the main looper, so TextView updates posted from workers run on the UI thread.
     */
    private static Handler textViewHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message m) {
            if (texViewTestMode != null) {
                texViewTestMode.append((CharSequence) m.obj);
            }
        }
    };

    /**
     * A no-op until testBuild has been called; text is routed through the handler so that it can
     * be sent from background threads.
     */
    public static void addText(String text) {
        if (testBuildMode) {
            Message m = new Message();
            m.obj = text;
            textViewHandler.sendMessage(m);
        }
    }

    public static void testBuild(TextView view) {
        texViewTestMode = view;
        testBuildMode = true;
    }

    private static String userAgent;

    private static boolean socialAdEnable = false;

    /**
     * Shortcut that passes an unknown gender and an age of 0.
     */
    public static void fetchConfig(final Context ctx, final String shortName) {
        fetchConfig(ctx, shortName, Gender.UNKNOWN, 0);
    }

    /**
     * ctx must be an Activity, or the cast throws. The user agent is read here because a WebView
     * has to be created on the calling thread, while the rest of the work runs on the scheduler.
     */
    public static void fetchConfig(final Context ctx, final String shortName,
                                   final Gender gender, final int age) {
        final WeakReference<Activity> activity = new WeakReference<Activity>((Activity)ctx);
        cm = (ConnectivityManager) activity.get().getSystemService(ctx.CONNECTIVITY_SERVICE);
        // Cleared before scheduling, so that a waiting prepareInterstitialAd keeps looping until
        // this fetch finishes.
        isConfigReady = false;

        try {
            userAgent = new WebView(ctx).getSettings().getUserAgentString();
        }
        catch (Exception ex) {
            Log.e("main", "Cannot get/set user agent", ex);
        }

        scheduler.schedule(new DataInitRunnable(activity.get(), shortName, gender, age),
                0, TimeUnit.SECONDS);
    }

    /**
     * LocationUtil is started on the calling thread; only the post itself moves to the scheduler.
     */
    public static void sendZaldarenInfo(final Context ctx) {
        final WeakReference<Activity> activity = new WeakReference<Activity>((Activity)ctx);
        LocationUtil.init(activity.get());
        scheduler.schedule(new InfoPostRunnable(ctx), 0, TimeUnit.SECONDS);
    }


    /**
     * Creates the manager once, then loads the config and reschedules itself every 20 seconds
     * until the config holds an Extra.
     */
    private static class DataInitRunnable implements Runnable {
        private WeakReference<Activity> activityReference;
        private String shortName;
        private Gender gender;
        private int age;

        public DataInitRunnable(Activity activity, String shortName, Gender gender, int age) {
            this.activityReference = new WeakReference<Activity>(activity);
            this.shortName = shortName;
            this.gender = gender;
            this.age = age;
        }

        @Override
        public void run() {
            Log.i("main", "DataInitRunnable THREADING START");
            isConfigReady = false;

            final Activity activity = activityReference.get();

            if (activity != null) {
                // The manager is built only on the first run; later runs and retries reuse it, so
                // the name, age and gender given on the first call are the ones kept.
                if (admanager == null) {
                    admanager = new AdHandlerManager(
                            new WeakReference<Context>(activity.getApplicationContext()),
                            shortName, getBannerWidth(activity), getBannerHeight(activity), getAppVersion(activity));
                    admanager.setUserAgent(userAgent);
                    admanager.setName(shortName);
                    admanager.setVersion(getAppVersion(activity));
                    admanager.setAge(age);
                    admanager.setGender(gender);
                }
                admanager.fetchConfig();

                Extra extra = admanager.getExtra();

                // The same runnable is resubmitted, so its weak reference stays in place; if the
                // activity has been collected, the next run does nothing and the retries stop.
                if (extra == null) {
                    // config not loaded yet, retry later
                    scheduler.schedule(this,
                            20, TimeUnit.SECONDS);
                } else {
                    // Set again in case the user agent was read after the manager was created.
                    admanager.setUserAgent(userAgent);

                    // Network 118 is looked up among the banner networks first and then among the
                    // interstitial ones; param1 is passed to GSSDK.initialize.
                    Adnetwork greystripe = admanager.getNetworkById(118); /* Greystripe ID:118 */
                    if (greystripe == null) {
                        greystripe = admanager.getInterNetworkById(118); /* Greystripe ID:118 */
                    }

                    if (greystripe != null) {
                        greystripeSDK = GSSDK.initialize(activity.getApplicationContext(), greystripe.param1);
                    }

                    // This flag releases the wait loop in prepareInterstitialAd, and the message
                    // goes to the listener only if one has been registered.
                    isConfigReady = true;
                    if (adHandler != null) {
                        adHandler.sendEmptyMessage(CONFIG_READY);
                    }

                }

                Log.i("main", "DataInitRunnable THREADING END");
            }
        }
    }

    private static class InfoPostRunnable implements Runnable {
        private WeakReference<Context> activityReference;

        public InfoPostRunnable(Context activity) {
            this.activityReference = new WeakReference<Context>(activity);
        }

        @Override
        public void run() {
            Log.i("main", "InfoPostRunnable THREADING START");

            AdHandlerUtils.sendZaldarenInfo(activityReference.get());

            Log.i("main", "InfoPostRunnable THREADING END");
        }
    }


    /**
     * Context version of the lookup in AdUtils; it returns an empty string on failure.
     */
    public static String getAppVersion(Context context) {
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e){

        }

        String version = "";

        if (pInfo != null){
            version += pInfo.versionName;
        }

        return version;
    }

    /**
     * A network id of 0 selects nothing in the overload, so null is returned when the manager has
     * no first interstitial network.
     */
    public static AdHandlerAdapter getInterstitialAdapter(final Activity act) {
        int networkID = admanager == null ? 0 : admanager.getFirstInterNetworkID();
        return getInterstitialAdapter(act, networkID);
    }

    public static AdHandlerAdapter getInterstitialAdapter(final Activity act, int networkId) {
        final WeakReference<Activity> activity = new WeakReference<Activity>(act);

        if (admanager == null) {
            Log.e("main", "AdHandlerData.admanager is null. Call AdHandlerData.getInterstitialAdapter() later");
            return null;
        } else {
            Adnetwork interNetwork = null;
            // Ids of 0 or less skip the lookup and cause null to be returned.
            if (networkId > 0) {
                interNetwork = admanager.getInterNetworkById(networkId);
            }

            if (interNetwork != null) {
                return admanager.getInterstitialAdapter(activity, interNetwork, adHandler);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns false until the config has set up the SDK for network 118.
     */
    public static boolean showGreystripe(Activity activity) {
        if (greystripeSDK == null) {
            return false;
        } else {
            return greystripeSDK.displayAd(activity);
        }
    }

    public static boolean isInterstititialReady() {
        return isFullscreenAdReady;
    }

    /**
     * Needs fetchConfig to have created the manager; it does nothing quietly when
     * interstitialAdapter has not been set.
     */
    public static void showInterstitialAd (){
        if (admanager == null) {
            Log.e("main", "AD MANAGER is not ready. " +
                    "Need to call AdHandlerData.fetchConfig() and AdHandlerData.prepareInterstitial() " +
                    "before making call to AdHandlerData.showInterstitial()");
        } else {

        if (interstitialAdapter != null){
            interstitialAdapter.showInterstitialAd();
        }

        }
    }

    public static Handler getAdHandler() {
        return adHandler;
    }

    /**
     * Uses the shorter screen side, so the width stays the same in either orientation; for
     * example, 800x480 gives 480.
     */
    public static int getBannerWidth(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (width > height) {
            width = height;
        }

        return width;
    }

    public static int getBannerHeight(Activity activity){
        return getBannerHeight(activity, false);
    }

    /**
     * Steps are based on the shorter side: under 320 gives 33, under 480 gives 50, and otherwise
     * 75. When social ads are on and bannerOnly is false, the social strip height is added; for
     * example, a 480 side gives 75 + 50 = 125.
     */
    public static int getBannerHeight(Activity activity, boolean bannerOnly){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (width > height) {
            width = height;
        }

        int result;

        if (width < 320) {
            result = 33;
        } else if (width < 480) {
            result = 50;
        } else {
            result = 75;
        }

        int socialHeight = getSocialPlaceHeight(activity);

        if (isSocialAdEnable() && !bannerOnly) {
            result += socialHeight;
        }

        return result;
    }

    /**
     * Uses the same short-side steps as the banner height: 22, 33 or 50.
     */
    public static int getSocialPlaceHeight(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        if (width > height) {
            width = height;
        }

        int result;

        if (width < 320) {
            result = 22;
        } else if (width < 480) {
            result = 33;
        } else {
            result = 50;
        }

        return result;
    }

    public static void setListener(Handler listener) {
        adHandler = listener;
    }

    public static void setBackgroundColor(int backgroundColor){
        bgColor = backgroundColor;
    }

    public static void setTextColor(int textColor){
        AdHandlerData.textColor = textColor;
    }

    public static int getBackgroundColor(){
        return bgColor;
    }

    public static int getTextColor(){
        return textColor;
    }

    /**
     * Needs an active network that is both available and connected; the ConnectivityManager is
     * created here if fetchConfig has not run yet.
     */
    public static boolean isNetworkAvailable(Activity activity){
        if (cm == null) {
            cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(activity.CONNECTIVITY_SERVICE);
        }

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Social ads are switched on only when READ_CONTACTS is granted, and the contact scan is then
     * queued on the shared scheduler.
     */
    public static void enableSocialAd(Context activity) {
        int perm = activity.checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        if (perm == PackageManager.PERMISSION_GRANTED){
            socialAdEnable = true;
            scheduler.schedule(new ContactsInitRunnable(activity), 0, TimeUnit.SECONDS);
        } else {
            socialAdEnable = false;
            Log.e("main", "Requires android.permission.READ_CONTACTS");
        }
    }

    public static void disableSocialAd() {
        socialAdEnable = false;
    }

    /**
     * An id of -1 means that the interstitial rollover is used.
     */
    public static void prepareInterstitialAd(final Activity activity) {
        prepareInterstitialAd(activity, -1);
    }

    /**
     * The worker thread polls every second until the config is ready, then hands off to
     * prepareHandler, which runs on the looper of the calling thread. isFullscreenAdReady is false
     * from the start of polling until the adapter has been prepared.
     */
    public static void prepareInterstitialAd(final Activity act, final int networkId) {
        final WeakReference<Activity> activity = new WeakReference<Activity>(act);

        final Handler prepareHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("main", "prepareHandler START");

                // The rollover is reset before each prepare, so it starts again from its first
                // network.
                admanager.resetInterstitialRollover();

                Adnetwork network = null;

                if (networkId > 0) {
                    network = admanager.getInterNetworkById(networkId);
                }

                // A missing or non-positive id falls back to the rollover network.
                if (network == null) {
                    network = admanager.getInterstitialRollover();
                }

                admanager.prepareInterstitialAd(activity, network, adHandler);
                isFullscreenAdReady = true;

                Log.i("main", "prepareHandler END");
            }
        };

        Thread t = new Thread() {
            @Override
            public void run() {
                isFullscreenAdReady = false;

                // wait until the config has been fetched
                while(!isConfigReady) {
                    try {
                        Thread.sleep(1000);
                        Log.i("main", "PREPARE THREADING");
                    } catch (InterruptedException e) {
                        Log.e("main", "Prepare Thread unable to sleep", e);
                    }
                }

                prepareHandler.sendEmptyMessage(0);
            }
        };

        t.start();
    }


    public static boolean isSocialAdEnable() {
        return socialAdEnable;
    }

    /**
     * Fills two static lists with contacts from the structured name rows, sorted by given name;
     * repeated runs add to the same lists and never clear them.
     */
    public static class ContactsInitRunnable implements Runnable {
        private WeakReference<Context> activityReference;
        private static final ArrayList<Contact> contactWithPhotoList = new ArrayList<Contact>(ContactsInitRunnable.MAX_PHOTO_CONTACT);
        private static final ArrayList<Contact> contactWithoutPhotoList = new ArrayList<Contact>(ContactsInitRunnable.MAX_NO_PHOTO_CONTACT);

        private static final int MAX_PHOTO_CONTACT = 40;
        private static final int MAX_NO_PHOTO_CONTACT = 20;

        public ContactsInitRunnable(Context activity) {
            this.activityReference = new WeakReference<Context>(activity);
        }

        @Override
        public void run() {
            ContentResolver cr = activityReference.get().getContentResolver();
            String whereName = ContactsContract.Data.MIMETYPE + " = ? ";
            String[] whereNameParams;

            whereNameParams  = new String[] { StructuredName.CONTENT_ITEM_TYPE };
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, StructuredName.GIVEN_NAME);

            // Rows without a given name are skipped, and contacts are split by whether they have a
            // photo id.
            while (cursor.moveToNext()) {
                String firstName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));

                if (firstName != null) {
                    String photoId = cursor.getString(cursor.getColumnIndex(StructuredName.PHOTO_ID));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));

                    if (photoId != null) {
                        if (contactWithPhotoList.size() < MAX_PHOTO_CONTACT) {
                            contactWithPhotoList.add(new Contact(contactId, photoId, firstName));
                        }
                    } else {
                        if (contactWithoutPhotoList.size() < MAX_NO_PHOTO_CONTACT) {
                            contactWithoutPhotoList.add(new Contact(contactId, photoId, firstName));
                        }
                    }

                }
            }
            cursor.close();
        }

        /**
         * First tries the contact's own photo stream and then the photo data row given by
         * photo_id; returns null if both yield nothing.
         */
        public static Bitmap loadContactPhoto(ContentResolver cr, long  id, long photo_id) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
            Bitmap bitmap = null;

            if (input != null) {
                bitmap = BitmapFactory.decodeStream(input);
            } else {
                Log.d("PHOTO","first try failed to load photo");

                byte[] photoBytes = null;

                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photo_id);

                Cursor c = cr.query(photoUri, new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        photoBytes = c.getBlob(0);
                    }
                } catch (Exception e) {
                    Log.d("Exception in loadContactPhoto method", e.toString());
                } finally {
                    c.close();
                }

                if (photoBytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                } else {
                    Log.d("PHOTO", "second try also failed");
                }
            }

            return bitmap;
        }

        /**
         * Returns the live shared list, not a copy, while the scan thread may still be adding to
         * it.
         */
        public static ArrayList<Contact> getContactWithPhotoList() {
            return contactWithPhotoList;
        }

        public static ArrayList<Contact> getContactWithoutPhotoList() {
            return contactWithoutPhotoList;
        }
    }
}
