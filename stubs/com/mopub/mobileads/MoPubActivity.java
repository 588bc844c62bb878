package com.mopub.mobileads;

import android.app.Activity;

/** Stand-in for MoPub's ad activity; its presence tells that the MoPub SDK is here. */
public class MoPubActivity extends Activity {
}
