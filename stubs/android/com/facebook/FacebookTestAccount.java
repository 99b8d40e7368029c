/*
 * Stand-in for the Facebook SDK (sign-in service), stand-in-only class: the Facebook account that a
 * click on LoginButton signs in. A test or the start command sets it with setAccount(...); with no
 * account set the login is cancelled. GraphRequest.newMeRequest answers this account's fields.
 */
package com.facebook;

public final class FacebookTestAccount {

	private static FacebookTestAccount account;

	final String id;
	final String name;
	final String email;
	final String gender;

	private FacebookTestAccount(String id, String name, String email, String gender) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.gender = gender;
	}

	/** The account the next LoginButton click signs in; null fields are left out of Graph answers. */
	public static void setAccount(String id, String name, String email, String gender) {
		account = new FacebookTestAccount(id, name, email, gender);
	}

	/** No account: the next LoginButton click is cancelled. */
	public static void clearAccount() {
		account = null;
	}

	public static FacebookTestAccount getAccount() {
		return account;
	}
}
