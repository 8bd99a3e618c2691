/*
 * Stand-in for the Facebook SDK 3.x session states (see Session): the states the local session
 * goes through.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED
}
