package com.Leadbolt;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Stand-in for Leadbolt's ad controller for one section id: loadAd shows an interstitial dialog,
 * loadNotification posts a notification, loadIcon asks the launcher for a shortcut to the ad; a
 * missing or empty section id fails.
 */
public class AdController {
	private final Context context;
	private final String sectionId;
	private final AdListener listener;
	private Dialog dialog;

	public AdController(Activity activity, String sectionId, AdListener listener) {
		this.context = activity;
		this.sectionId = sectionId;
		this.listener = listener;
	}

	public AdController(Context context, String sectionId) {
		this.context = context;
		this.sectionId = sectionId;
		this.listener = null;
	}

	private boolean valid() {
		boolean ok = sectionId != null && sectionId.length() > 0;
		if (!ok && listener != null) {
			listener.onAdFailed();
		}
		return ok;
	}

	public void loadAd() {
		if (valid()) {
			dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
			TextView view = new TextView(context);
			view.setText("Leadbolt ad " + sectionId);
			dialog.setContentView(view);
			dialog.show();
			if (listener != null) {
				listener.onAdLoaded();
			}
		}
	}

	public void destroyAd() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void loadIcon() {
		if (valid()) {
			context.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
					.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Leadbolt ad " + sectionId));
		}
	}

	public void loadNotification() {
		if (valid()) {
			Notification notification = new Notification.Builder(context, "leadbolt")
					.setSmallIcon(android.R.drawable.stat_notify_more)
					.setContentTitle("Leadbolt ad " + sectionId).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(sectionId.hashCode(), notification);
		}
	}
}
