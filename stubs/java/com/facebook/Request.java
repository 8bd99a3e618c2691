/*
 * Stand-in for the Facebook SDK 3.x graph requests (Facebook's service can't be had here): a
 * status update or photo upload is answered on the device, later on the main thread, with a
 * graph object whose post id is made up here from the user id; a session that is not open or
 * lacks publish_actions gets an error instead. Nothing leaves the machine.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;

public class Request {

	private static int posts;

	private final Session session;
	private final Callback callback;
	private final Bundle parameters = new Bundle();

	public interface Callback {
		void onCompleted(Response response);
	}

	private Request(Session session, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Request request = new Request(session, callback);
		request.parameters.putString("message", message);
		return request;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, callback);
		request.parameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private Response execute() {
		if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions")) {
			return new Response(null, new FacebookRequestError(
					"(#200) The user hasn't authorized the application to perform this action"));
		}
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("id", session.userId + "_" + ++posts);
		return new Response(GraphObject.Factory.create(post), null);
	}
}
