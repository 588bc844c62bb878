/*
 * Declares three constants, TOAST, BAR and USER, with no behaviour.
 */
package com.applovin.sdk;

public enum AppLovinNotificationType {

    TOAST,
    BAR,
    USER;
}
