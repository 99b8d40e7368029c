/*
 * Stand-in for the Applozic chat SDK (chat service): unread message counts per contact, from a local
 * store (SharedPreferences). Opening a conversation (ConversationActivity) clears its count; a test
 * puts unread messages with the stand-in-only putUnreadMessages.
 */
package com.applozic.mobicomkit.api.conversation.database;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageDatabaseService {

	public static final String PREFS_UNREAD = "applozic_unread";

	private final SharedPreferences unread;

	public MessageDatabaseService(Context context) {
		unread = context.getSharedPreferences(PREFS_UNREAD, Context.MODE_PRIVATE);
	}

	public int getUnreadMessageCountForContact(String contactId) {
		return unread.getInt(contactId, 0);
	}

	public int getTotalUnreadCount() {
		int total = 0;
		for (Object count : unread.getAll().values()) {
			total += (Integer) count;
		}
		return total;
	}

	/** Marks the conversation with this contact read (used by ConversationActivity). */
	public void clearUnreadCount(String contactId) {
		unread.edit().remove(contactId).commit();
	}

	/** Stand-in only: adds count unread messages from contactId (the id a conversation is opened with). */
	public static void putUnreadMessages(Context context, String contactId, int count) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_UNREAD, Context.MODE_PRIVATE);
		prefs.edit().putInt(contactId, prefs.getInt(contactId, 0) + count).commit();
	}
}
