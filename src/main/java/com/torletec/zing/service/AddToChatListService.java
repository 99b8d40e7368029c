package com.torletec.zing.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torletec.zing.http.JSONParser;
import com.torletec.zing.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Adds a friend to the signed-in user's chat list on the server. Started with "FriendID" and
 * "IsMutual" ("1" mutual match, "2" VIP chat); the post runs on the IntentService worker thread
 * and the service stops itself when the intent is handled.
 */
public class AddToChatListService extends IntentService {

	private static final String LOG_TAG = AddToChatListService.class.getSimpleName();

	public AddToChatListService() {
		super("AddToChatListService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Either extra may be missing. Whatever comes in, null included, is posted unchanged.
		String strFriendId = intent.getStringExtra("FriendID");
		String strIsMutual = intent.getStringExtra("IsMutual");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_token", "YOUR_APP_TOKEN"));
		params.add(new BasicNameValuePair("user_id", AppPreferences.getInstance().getUserId()));
		params.add(new BasicNameValuePair("friend_id", strFriendId));
		params.add(new BasicNameValuePair("is_mutual", strIsMutual));

		// Any failure, whether network or parse, is only printed. The intent still counts as
		// handled, and nothing retries the post.
		try {
			JSONObject json = new JSONParser().makeHttpRequest("https://api.chat.example/add-to-chat-list", "POST", params);
			Log.e(LOG_TAG, json.toString());
		} catch (Exception e) {
			System.out.println("Exception Got  " + e);
		}
	}
}
