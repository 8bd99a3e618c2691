/*
 * Stand-in for the Facebook SDK 3.x exception for a login or permission that was refused (see
 * Session).
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
