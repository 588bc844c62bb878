package com.pontiflex.mobile.webview.sdk;

import android.app.Application;
import android.content.Intent;

/**
 * Stand-in for Pontiflex's ad manager: one instance per process; registration and offers are
 * started as activities of their own. The user counts as registered once the registration form
 * has been started.
 */
public class AdManager implements IAdManager {
	static AdManager instance;

	final Application application;
	private boolean registrationRequired;
	private RegistrationMode mode;
	private boolean registered;

	AdManager(Application application) {
		this.application = application;
	}

	public static IAdManager getInstance(Application application) {
		if (instance == null) {
			throw new IllegalStateException("No AdManager created");
		}
		return instance;
	}

	@Override
	public void setRegistrationRequired(boolean required) {
		registrationRequired = required;
	}

	@Override
	public void setRegistrationMode(RegistrationMode mode) {
		this.mode = mode;
	}

	@Override
	public boolean isInitialized() {
		return mode != null;
	}

	@Override
	public boolean hasValidRegistrationData() {
		return registered;
	}

	private void start(String action) {
		application.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("registrationRequired", registrationRequired));
	}

	@Override
	public void startRegistrationActivity() {
		start("com.pontiflex.mobile.REGISTRATION");
		registered = true;
	}

	@Override
	public void startMultiOfferActivity() {
		start("com.pontiflex.mobile.MULTI_OFFER");
	}
}
