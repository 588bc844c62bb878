/*
 * Runnable that builds an AdDialog from the holder's SDK and the activity, gives it the stored
 * HTML, and shows it.
 */
package com.applovin.adview;

import android.app.Activity;

final class ShowDialogRunnable implements Runnable
{
    private AdSdkHolder sdkHolder;
    private Activity activity;
    private String adHtml;

    ShowDialogRunnable(final AdSdkHolder sdkHolder, final Activity activity, final String adHtml)
    {
        this.sdkHolder = sdkHolder;
        this.activity = activity;
        this.adHtml = adHtml;
    }

    @Override
    public final void run()
    {
        // The SDK is read from the holder when run, not when this runnable is constructed.
        final AdDialog dialog = new AdDialog(sdkHolder.sdk, activity);
        dialog.setHtml(adHtml);
        dialog.show();
    }
}
