/*
 * Stand-in for the Applozic chat SDK (chat service): the chat user kept on the device. Logging out
 * forgets the registered user and the local unread message store.
 */
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;

public class UserClientService {

	static final String PREFS_USER = "applozic_user";

	private final Context context;

	public UserClientService(Context context) {
		this.context = context;
	}

	void register(User user) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit();
		editor.putString("userId", user.userId);
		editor.putString("displayName", user.displayName);
		editor.putString("email", user.email);
		editor.putString("password", user.password);
		editor.putString("imageLink", user.imageLink);
		editor.commit();
	}

	public void logout() {
		context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences(MessageDatabaseService.PREFS_UNREAD, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
