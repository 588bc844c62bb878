package com.nexage.android;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Nexage's base ad view. */
public class NexageBaseAdView extends FrameLayout {
	public NexageBaseAdView(Context context) {
		super(context);
	}
}
