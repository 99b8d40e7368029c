/*
 * Stand-in for the Applozic chat SDK (chat service): a plain screen for one conversation. It shows
 * the contact passed as "displayName" (or "userId") as its title, built in code, and marks the
 * conversation with "userId" read.
 */
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String userId = getIntent().getStringExtra("userId");
		String displayName = getIntent().getStringExtra("displayName");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textTitle = new TextView(this);
		textTitle.setText(displayName != null ? displayName : userId);
		textTitle.setTextSize(20);
		layout.addView(textTitle);
		setContentView(layout);
		setTitle(textTitle.getText());

		if (userId != null) {
			new MessageDatabaseService(this).clearUnreadCount(userId);
		}
	}
}
