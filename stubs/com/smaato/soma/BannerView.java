package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Smaato's banner view: asyncLoadNewBanner reports on the main looper, SUCCESS with
 * the ad as its child for a publisher and ad space id above 0, ERROR (and no child) otherwise.
 */
public class BannerView extends FrameLayout {
	public static class AdSettings {
		long publisherId;
		long adspaceId;

		public void setPublisherId(long publisherId) {
			this.publisherId = publisherId;
		}

		public void setAdspaceId(long adspaceId) {
			this.adspaceId = adspaceId;
		}
	}

	private final AdSettings settings = new AdSettings();
	private AdListener listener;

	public BannerView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() {
		return settings;
	}

	public void addAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void asyncLoadNewBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean ok = settings.publisherId > 0 && settings.adspaceId > 0;
				removeAllViews();
				if (ok) {
					TextView view = new TextView(getContext());
					view.setText("Smaato ad " + settings.publisherId + "/" + settings.adspaceId);
					addView(view);
				}
				if (listener != null) {
					listener.onReceiveAd(BannerView.this, ok ? BannerStatus.SUCCESS : BannerStatus.ERROR);
				}
			}
		});
	}
}
