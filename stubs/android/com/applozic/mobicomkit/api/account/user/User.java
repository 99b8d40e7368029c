/*
 * Stand-in for the Applozic chat SDK (chat service): the chat user that UserLoginTask registers.
 */
package com.applozic.mobicomkit.api.account.user;

public class User {

	String userId;
	String displayName;
	String email;
	String password;
	String imageLink;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}
}
