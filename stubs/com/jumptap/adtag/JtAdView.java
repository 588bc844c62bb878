package com.jumptap.adtag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jumptap.adtag.utils.JtException;

/**
 * Stand-in for Jumptap's ad view: it needs a publisher and a site id, and loads its ad by itself,
 * reporting on the main looper to the listener set by then: an ad (shown as its text) for a spot
 * id, no ad found without one.
 */
public class JtAdView extends FrameLayout {
	private final JtAdWidgetSettings settings;
	private JtAdViewListener listener;

	public JtAdView(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context);
		if (settings.publisherId == null || settings.siteId == null) {
			throw new JtException("No publisher or site id");
		}
		this.settings = settings;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	private void load() {
		boolean ok = settings.spotId != null && settings.spotId.length() > 0;
		if (ok) {
			TextView view = new TextView(getContext());
			view.setText("Jumptap ad " + getAdRequestUrl());
			addView(view);
		}
		if (listener != null) {
			if (ok) {
				listener.onNewAd(this, 0, "banner");
			} else {
				listener.onNoAdFound(this, 0);
			}
		}
	}

	public void setAdViewListener(JtAdViewListener listener) {
		this.listener = listener;
	}

	public String getAdRequestUrl() {
		return "jumptap://ad?pub=" + settings.publisherId + "&site=" + settings.siteId + "&spot=" + settings.spotId
				+ "&loc=" + settings.sendLocation;
	}
}
