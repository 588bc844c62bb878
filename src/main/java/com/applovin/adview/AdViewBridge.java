/*
 * Holds nothing: both constructors ignore their arguments and store no state.
 */
package com.applovin.adview;

import android.webkit.WebView;

class AdViewBridge
{
    AdViewBridge()
    {
    }

    AdViewBridge(final AdSdkHolder sdkHolder, final WebView webView)
    {
    }
}
