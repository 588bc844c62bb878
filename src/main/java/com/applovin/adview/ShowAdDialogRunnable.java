/*
 * Runnable that creates a new AdDialog from the stored SDK and activity and shows it; each run
 * builds and shows a separate dialog.
 */
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

/**
 * Class for showing an AdDialog on the UI thread.
 */
final class ShowAdDialogRunnable implements Runnable {

    private AppLovinSdk sdk;
    private Activity activity;

    ShowAdDialogRunnable(final AppLovinSdk sdk, final Activity activity) {
        this.sdk = sdk;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final AdDialog dialog = new AdDialog(sdk, activity);
        dialog.show();
    }
}
