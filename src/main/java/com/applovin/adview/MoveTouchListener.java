package com.applovin.adview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes move events so the touched view does not scroll.
 */
final class MoveTouchListener implements View.OnTouchListener
{
    /**
     * The web view argument is not kept.
     */
    MoveTouchListener(final AdWebView webView)
    {
    }

    @Override
    public final boolean onTouch( final View v, final MotionEvent event )
    {
        // Returning true for move events consumes them, so dragging never scrolls the view; taps
        // and other actions still reach the WebView.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
