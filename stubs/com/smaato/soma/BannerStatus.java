package com.smaato.soma;

/** Stand-in for Smaato's banner status. */
public enum BannerStatus {
	SUCCESS, ERROR
}
