package com.zaldaren.adhandler.obj;

/**
 * The house-ad banner receives this as the lower-case first letter of the name, for example "f".
 */
public enum Gender {
	UNKNOWN, MALE, FEMALE
}
