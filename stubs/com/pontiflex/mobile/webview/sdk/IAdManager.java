package com.pontiflex.mobile.webview.sdk;

/** Stand-in for Pontiflex's ad manager interface. */
public interface IAdManager {
	enum RegistrationMode {
		RegistrationAdHoc
	}

	void setRegistrationRequired(boolean required);

	void setRegistrationMode(RegistrationMode mode);

	boolean isInitialized();

	boolean hasValidRegistrationData();

	void startRegistrationActivity();

	void startMultiOfferActivity();
}
