/*
 * Stand-in for the Facebook SDK 3.x login behaviour (see Session): the local login is the same
 * with or without the Facebook app.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
