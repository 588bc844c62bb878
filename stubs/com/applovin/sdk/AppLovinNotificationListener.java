package com.applovin.sdk;

/** Stand-in for AppLovin's notification listener. */
public interface AppLovinNotificationListener {
}
