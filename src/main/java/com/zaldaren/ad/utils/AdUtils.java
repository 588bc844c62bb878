package com.zaldaren.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

/**
 * Shared constants, URL templates and device lookups for ad requests; every method here reads from
 * the given activity and keeps no state of its own.
 */
public class AdUtils {
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFFFF;

    public static final int DEFAULT_TEXT_COLOR = 0x000000FF;

    public static final int DEFAULT_TIMEOUT = 30;

    private static final int DEFAULT_WIDTH = 320;

    private static final int DEFAULT_HEIGHT = 50;

    public static final String LIB_VERSION = "1.0.3";

    /**
     * Format template with three %s slots, filled in order with app id, version and library
     * version.
     */
    public static String paramsURL = "http://opt.adserver.example/ad2/ad.php?" +
            "platform=" + "android" +
            "&appid=%s" +
            "&version=%s" +
            "&lib=%s";

    /**
     * Slot order matters: width and height take ints (%d), age takes an int, test takes a boolean
     * (%b); every other slot is a string, so the arguments must be passed in this exact sequence.
     */
    public static String adURL = "http://opt.adserver.example/internal/?" +
            "width=%d" +
            "&height=%d" +
            "&platform=" + "android" +
            "&order=%s" +
            "&userid=%s" +
            "&app=%s" +
            "&version=%s" +
            "&hid=%s" +
            "&age=%d" +
            "&gender=%s" +
            "&lat=%s" +
            "&lon=%s" +
            "&lib=%s" +
            "&test=%b";

    /**
     * Four %s slots, filled in order with app, version, library version and network.
     */
    public static String CLICK_URL = "http://opt.adserver.example/internal/click/?" +
            "platform=" + "android" +
            "&app=%s" +
            "&version=%s" +
            "&lib=%s" +
            "&network=%s";

    public static final String TAG = "adhandler";

    /**
     * Returns the versionName of the calling package, or an empty string when the package info
     * cannot be read.
     */
    public static String getAppVersion(Activity activity){
        PackageInfo pInfo = null;

        try {
            // A NameNotFoundException is swallowed so that pInfo stays null and the empty version
            // is returned.
            pInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e){

        }

        String version = "";

        if (pInfo != null){
            version = pInfo.versionName;
        }

        return version;
    }

    /**
     * Converts the 320 dp default width to whole pixels; the cast truncates, so on a 1.5 density
     * screen the result is 480.
     */
    public static int getDefaultWidth(Activity activity){
        Resources r = activity.getApplicationContext().getResources();

        return (int) dipToPixels(r, DEFAULT_WIDTH);
    }

    /**
     * Converts the 50 dp default height to whole pixels; at density 1.5 this gives 75.
     */
    public static int getDefaultHeight(Activity activity){
        Resources r = activity.getApplicationContext().getResources();

        return (int) dipToPixels(r, DEFAULT_HEIGHT);
    }

    /**
     * Scales dp by the display density through the platform conversion; the result is a float and
     * callers truncate it.
     */
    private static float dipToPixels(Resources r, float dp) {
        DisplayMetrics dm = r.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, dm);
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted or a SecurityException is
     * raised, so callers never see an exception from this lookup.
     */
    public static String getDeviceID(Activity activity){
        String deviceId = "";
        try {
            int perm = activity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
            if (perm == PackageManager.PERMISSION_GRANTED){
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } else {
                // The "1" and "2" prefixes tell apart the failed permission check from the
                // SecurityException in the log.
                Log.e(TAG, "1" + "Requires READ_PHONE_STATE permission");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "2" +"Requires READ_PHONE_STATE permission");
        }

        return deviceId;
    }

    /**
     * Reads ANDROID_ID from the secure settings table first and falls back to the system table
     * with the same key; the result can still be null.
     */
    public static String getAndroidID(Activity activity){
        String secureDeviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (secureDeviceId == null){
            secureDeviceId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return secureDeviceId;
    }
}
