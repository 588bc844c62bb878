package com.nexage.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for Nexage's banner view: it loads its ad by itself and reports on the main looper to
 * the listener set by then: an ad (shown as its text) for the DCN and position, a failure when
 * either is missing or empty.
 */
public class NexageAdView extends NexageBaseAdView {
	private final String position;
	private NexageListener listener;
	private int refreshInterval;

	public NexageAdView(String position, Context context) {
		super(context);
		this.position = position;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	private void load() {
		String dcn = NexageAdManager.dcn;
		boolean ok = dcn != null && dcn.length() > 0 && position != null && position.length() > 0;
		if (ok) {
			TextView view = new TextView(getContext());
			view.setText("Nexage ad " + dcn + "/" + position + " every " + refreshInterval + " ms");
			addView(view);
		}
		if (listener != null) {
			if (ok) {
				listener.onReceiveAd(this);
			} else {
				listener.onFailedToReceiveAd(this);
			}
		}
	}

	public void setRefreshInterval(int milliseconds) {
		refreshInterval = milliseconds;
	}

	public void setListener(NexageListener listener) {
		this.listener = listener;
	}
}
