/*
 * Stand-in for the Facebook SDK (sign-in service): the access token of a signed-in account. The
 * current token is set by a LoginButton sign-in and cleared by LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	final FacebookTestAccount account;

	public AccessToken(String token, FacebookTestAccount account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		// Memory only here; the SDK also caches the current token.
		currentAccessToken = accessToken;
	}
}
