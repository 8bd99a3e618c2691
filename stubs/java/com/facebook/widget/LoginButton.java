/*
 * Stand-in for the Facebook SDK 3.x login button (see com.facebook.Session): a click logs in to
 * the local session when it is not open, then reports the user; a click on an open
 * session logs out.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class LoginButton extends Button {

	private SessionLoginBehavior loginBehavior;
	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Session session = Session.getActiveSession();
				if (session.isOpened()) {
					session.closeAndClearTokenInformation();
					return;
				}
				session.open();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (session.isOpened() && userInfoChangedCallback != null) {
							Map<String, Object> user = new HashMap<String, Object>();
							userInfoChangedCallback.onUserInfoFetched(GraphObject.Factory.create(user).cast(GraphUser.class));
						}
					}
				});
			}
		});
	}

	public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
		this.userInfoChangedCallback = userInfoChangedCallback;
	}
}
