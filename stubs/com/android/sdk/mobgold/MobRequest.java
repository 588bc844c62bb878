package com.android.sdk.mobgold;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for MobGold's ad view: it shows the ad text for the publisher id set in MobManager. */
public class MobRequest extends FrameLayout {
	public MobRequest(Context context) {
		super(context);
		TextView view = new TextView(context);
		view.setText(getAdText());
		addView(view);
	}

	public static String getAdText() {
		return "MobGold ad " + MobManager.pubId;
	}
}
