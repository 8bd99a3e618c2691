/*
 * Stand-in for the Facebook SDK 3.x session (Facebook's sign-in service can't be had here): one
 * local session on the device. Logging in opens it for a user id made up here, publish
 * permissions are granted when asked, and every state change reaches the registered callbacks on
 * the main thread. Nothing leaves the machine.
 */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	private static Session activeSession;
	private static int logins;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	String userId;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	/** The user grants the permissions; the answer comes back later, as from the permission dialog. */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		handler.post(new Runnable() {
			public void run() {
				permissions.addAll(request.permissions);
				setState(SessionState.OPENED_TOKEN_UPDATED);
			}
		});
	}

	/** Logs in: the session opens later, as when the login dialog returns. */
	public void open() {
		handler.post(new Runnable() {
			public void run() {
				userId = String.valueOf(100000 + ++logins);
				setState(SessionState.OPENED);
			}
		});
	}

	/** Logs out: the session closes and forgets the user and the permissions. */
	public void closeAndClearTokenInformation() {
		userId = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
