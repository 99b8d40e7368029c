/*
 * Wraps Facebook login and link sharing for one activity. The four-argument constructor sets up
 * the login and share buttons, while the one-argument constructor only creates a ShareDialog, so
 * loginToFacebook and shareOnWallPostByShareButton need the first form and
 * shareOnWallPostByShareDialog the second. isLoggedIn only checks the SDK's current access token.
 */
package com.torletec.zing.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;

public class FacebookConnector {

	LoginButton loginButton;
	ShareButton shareButton;
	Activity activity;
	String[] permissions;
	ShareDialog shareDialog;
	private CallbackManager callbackManager;

	public FacebookConnector(Activity activity, LoginButton loginButton, ShareButton shareButton,
			CallbackManager callbackManager) {
		this.activity = activity;
		this.loginButton = loginButton;
		this.shareButton = shareButton;
		this.callbackManager = callbackManager;
	}

	public FacebookConnector(Activity activity) {
		shareDialog = new ShareDialog(activity);
	}

	public void loginToFacebook(String imageURL, String link) {
		// Login results reach this callback only through the CallbackManager, which the activity
		// has to feed from its onActivityResult; each outcome just shows a Toast.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Toast.makeText(activity, "loginSuccess", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onCancel() {
				Toast.makeText(activity, "onCancel", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onError(FacebookException exception) {
				Toast.makeText(activity, "onError", Toast.LENGTH_LONG).show();

			}
		});
	}

	public void shareOnWallPostByShareButton(String imageURL, String link) {
		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link))
				.setImageUrl(Uri.parse(imageURL)).build();
		// This only attaches the content; nothing is posted until the user taps the share button.
		shareButton.setShareContent(content);
	}

	public void shareOnWallPostByShareDialog(String imageURL, String link, String message) {

		ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link))
				.setImageUrl(Uri.parse(imageURL)).setContentTitle(message).build();
		shareDialog.show(content);

	}

	public boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// Any non-null current token counts as logged in; expiry is not checked here.
		return accessToken != null;
	}

}
