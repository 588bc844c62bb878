package com.applovin.adview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class RenderAndFadeRunnable implements Runnable
{
    private AdDialog dialog;

    RenderAndFadeRunnable(final AdDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        // Render the ad view
        dialog.adView.renderAd(dialog.ad);

        // Hide the loading view and play a fade-out animation on it
        dialog.loadingView.setVisibility( View.GONE );

        // The animation is loaded from the dialog's activity, so that activity must still be
        // usable when this runs.
        final Animation animation = AnimationUtils.loadAnimation( dialog.activity, android.R.anim.fade_out );
        // The fade lasts 500 milliseconds, overriding the platform default duration.
        animation.setDuration( 500 );

        dialog.loadingView.startAnimation( animation );
    }
}
