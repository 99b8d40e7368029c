/*
 * Stand-in for the Facebook SDK (sign-in service): the result of a successful sign-in, carrying the
 * account's access token (which is then also the current token).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
