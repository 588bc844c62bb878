package com.inmobi.androidsdk;

import android.app.Activity;

/** Stand-in for InMobi's browser activity; its presence tells that the InMobi SDK is here. */
public class IMBrowserActivity extends Activity {
}
