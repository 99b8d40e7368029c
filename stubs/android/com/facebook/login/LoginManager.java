/*
 * Stand-in for the Facebook SDK (sign-in service): logging out clears the current access token.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * The SDK's logOut also clears the current Profile; this one does not.
	 */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
