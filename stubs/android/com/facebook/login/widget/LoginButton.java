/*
 * Stand-in for the Facebook SDK (sign-in service): the login button. A click signs in the account
 * set with FacebookTestAccount.setAccount(...): its token becomes the current one and the registered
 * callback gets onSuccess; with no account set the callback gets onCancel.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookTestAccount;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {

	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The stand-in account grants whatever is asked, so the permissions are not kept. */
	public void setReadPermissions(String... permissions) {
	}

	/**
	 * The callback manager is ignored; the SDK delivers the login result through it.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		FacebookTestAccount account = FacebookTestAccount.getAccount();
		if (account == null) {
			if (callback != null) {
				callback.onCancel();
			}
			return true;
		}
		AccessToken token = new AccessToken(UUID.randomUUID().toString(), account);
		AccessToken.setCurrentAccessToken(token);
		if (callback != null) {
			callback.onSuccess(new LoginResult(token));
		}
		return true;
	}
}
