/*
 * Stand-in for the Facebook SDK 3.x exception for a login the user cancelled (see Session).
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
