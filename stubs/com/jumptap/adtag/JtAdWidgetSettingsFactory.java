package com.jumptap.adtag;

/** Stand-in for Jumptap's settings factory. */
public class JtAdWidgetSettingsFactory {
	public static JtAdWidgetSettings createWidgetSettings() {
		return new JtAdWidgetSettings();
	}
}
