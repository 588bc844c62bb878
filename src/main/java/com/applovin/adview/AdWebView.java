package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;

final class AdWebView extends WebView
{
    private AppLovinAd ad;

    //
    // Constructors
    //    

    AdWebView(final AppLovinAdSize adSize, final Context context)
    {
        super( context );

        setBackgroundColor( Color.TRANSPARENT );

        getSettings().setJavaScriptEnabled( true );

        // Hide scroll bars
        setVerticalScrollBarEnabled( false );
        setHorizontalScrollBarEnabled( false );

        // Draw scroll bars over the content, outside the padding
        setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );

        // Prevent the WebView from moving when it is touched and dragged
        if ( adSize == AppLovinAdSize.BANNER )
        {
            // Only banners block drag moves; other sizes keep default touch handling.
            setOnTouchListener( new MoveTouchListener( this ) );
        }
    }

    final AppLovinAd getAd()
    {
        return ad;
    }

    /**
     * Stores the ad and loads its HTML into this view.
     * @param ad the ad to display
     */
    public final void setAd( final AppLovinAd ad )
    {
        this.ad = ad;

        // Every percent sign in the ad markup is replaced with its HTML entity before loading, so
        // the content cannot be read as URL escapes.
        final String content = ad.getHtml().replace( "%", "&#37;" );

        // The base URL is "/" and the history URL is empty; a null encoding leaves the choice to
        // the WebView.
        loadDataWithBaseURL( "/", content, "text/html", null, "" );
    }

    /**
     * Ignoring scroll changes keeps the ad from reacting when its content would scroll.
     */
    @Override
    protected final void onScrollChanged( final int l, final int t, final int oldl, final int oldt )
    {
        // Overridden to do nothing
    }
}
