/*
 * Stand-in for the Facebook SDK (sign-in service): a Graph API request answered locally. A "me"
 * request answers the fields of the token's account (id, name, email, gender as set on
 * FacebookTestAccount); any other request (the permission revoke) just completes. Answers are
 * delivered on the main looper, as the real asynchronous request does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final Callback callback;
	private final GraphJSONObjectCallback meCallback;

	/**
	 * graphPath, parameters and httpMethod are ignored here; the SDK sends them with the request.
	 */
	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
			HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
		this.meCallback = null;
	}

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback) {
		this.accessToken = accessToken;
		this.callback = null;
		this.meCallback = meCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** The "fields" asked for are not narrowed: a "me" request answers every field the account has. */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = new GraphResponse();
				if (meCallback != null) {
					meCallback.onCompleted(meObject(), response);
				} else if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private JSONObject meObject() {
		FacebookTestAccount account = accessToken.account;
		JSONObject object = new JSONObject();
		try {
			object.putOpt("id", account.id);
			object.putOpt("name", account.name);
			object.putOpt("email", account.email);
			object.putOpt("gender", account.gender);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return object;
	}
}
