package com.applovin.sdk;

/** Stand-in for the AppLovin SDK's task queues. */
enum z {
	MAIN
}
