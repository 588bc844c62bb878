package com.jumptap.adtag.utils;

/** Stand-in for Jumptap's exception for settings it cannot use. */
public class JtException extends Exception {
	public JtException(String message) {
		super(message);
	}
}
