package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.angle.AngleActivity;
import com.angle.AngleFont;
import com.angle.AngleTexture;
import com.obnevo.worldpuzzle.util.AdBanner;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.mind_games_free.R;

import java.util.Locale;
import java.util.UUID;

/**
 * The launcher activity: builds the fonts, the UI textures and the root PuzzleUI on the engine's
 * surface view, and applies the settings each time the game resumes.
 */
public class Game extends AngleActivity {
	public static final String TAG = "WorldPuzzle";
	public static Game Instance;
	public static PuzzleUI mPuzzleUI;
	public static Resources r;
	public static String lang;
	public static AngleFont mainFont, mainBigFont, mainDecorFont;
	public static AngleTexture mUITexture, mQuGearsTexture;
	public static byte[] IV = new byte[16];
	public static boolean Ready;
	public static boolean hasKeyAd = true;
	public static AdHandlerLayout banner;
	public static boolean hasLowres, lowres;
	public static boolean mPause;
	public static boolean USE_BLACKBERRY = false;
	public static int mVersion;
	public static String mVersionName;

	/**
	 * Order matters: the fonts and textures are built on mGLSurfaceView before PuzzleUI takes it,
	 * and the surface is set as content before the banner is added, so the banner lies over it at
	 * the bottom.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		r = getResources();
		lang = Locale.getDefault().getLanguage();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion = info.versionCode;
			mVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure mVersion stays 0 and mVersionName stays null.
			DBUtil.postError(e);
		}
		mainFont = new AngleFont(mGLSurfaceView, 24, Typeface.DEFAULT);
		mainBigFont = new AngleFont(mGLSurfaceView, 48, Typeface.DEFAULT_BOLD);
		mainDecorFont = new AngleFont(mGLSurfaceView, 32, Typeface.SERIF);
		mUITexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.ui_atlas);
		mQuGearsTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.qu_gears);
		mPuzzleUI = new PuzzleUI(mGLSurfaceView, this);
		setContentView(mGLSurfaceView);
		AdHandlerData.fetchConfig(this, AdBanner.SHORT_NAME);
		banner = new AdHandlerLayout(this, AdBanner.SHORT_NAME, R.drawable.ad_banner);
		addContentView(banner, new FrameLayout.LayoutParams(AdHandlerData.getBannerWidth(this),
				AdHandlerData.getBannerHeight(this), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setUI(mPuzzleUI);
		// Set last, so a true Ready means every static above is filled in.
		Ready = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPause = false;
		// Runs on every resume; the field is started here and stopped again in onPause.
		Settings.initSettingsListener(this);
		mPuzzleUI.mField.start();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPause = true;
		mPuzzleUI.mField.stop();
		mGLSurfaceView.onPause();
	}

	/**
	 * Compares only the language code, so every "ru" region matches; lang is read in onCreate, so
	 * a later locale change is not seen.
	 */
	public static boolean isRu() {
		return "ru".equals(lang);
	}

	public static void vibrate(int milliseconds) {
		// Instance must already be set by onCreate.
		if (Settings.USE_VIBRO)
			((Vibrator) Instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
	}

	public static String DeviceID() {
		// String.valueOf turns a null id into "null", so hashing always gets bytes; the result is
		// the decimal upper 64 bits of a name-based UUID and can be negative.
		String androidId = Secure.getString(Instance.getContentResolver(), Secure.ANDROID_ID);
		return String.valueOf(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).getMostSignificantBits());
	}

	public boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isConnected();
	}
}
