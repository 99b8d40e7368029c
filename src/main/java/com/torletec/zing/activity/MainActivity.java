package com.torletec.zing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.torletec.zing.R;
import com.torletec.zing.ZingApplication;
import com.torletec.zing.customwidget.GILL_SANS_REGULAR_TextView;
import com.torletec.zing.fragment.FragmentChat;
import com.torletec.zing.fragment.FragmentHangout;
import com.torletec.zing.fragment.FragmentNearByUser;
import com.torletec.zing.fragment.FragmentNotification;
import com.torletec.zing.fragment.FragmentProfile;

/**
 * Home screen: one shared action bar on top, the current tab's fragment in the middle and the five
 * tabs (near-by, chat, hangout, notification, profile) at the bottom. The action bar views and the
 * tab badges are static so the fragments can set them.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	// Shared action bar, set up by each fragment.
	public static GILL_SANS_REGULAR_TextView textActionbarTitle;
	/**
	 * These statics point at the views of the most recently created MainActivity.
	 */
	public static ImageButton btnDrawer;
	public static ImageButton btnRight;

	/** One badge per tab, in tab order; index 1 is the chat tab's unread count. */
	public static GILL_SANS_REGULAR_TextView[] txt_NotificationBadge = new GILL_SANS_REGULAR_TextView[5];

	private View[] tabs = new View[5];
	/**
	 * -1 matches no tab, so the first selectTab call always puts a fragment in.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.MOVE;
		setContentView(R.layout.activity_main);
		ZingApplication.showLogs(LOG_TAG, "<-------------- started.");

		initialization();

		// A tapped push notification opens the notification tab.
		if (getIntent().getBooleanExtra("fromNotification", false)) {
			// Index 3 is the notification tab in the tabs array order.
			selectTab(3);
		} else {
			selectTab(0);
		}
	}

	private void initialization() {
		textActionbarTitle = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textActionbarTitle);
		btnDrawer = (ImageButton) findViewById(R.id.btnDrawer);
		btnRight = (ImageButton) findViewById(R.id.btnRight);

		tabs[0] = findViewById(R.id.tabNearBy);
		tabs[1] = findViewById(R.id.tabChat);
		tabs[2] = findViewById(R.id.tabHangout);
		tabs[3] = findViewById(R.id.tabNotification);
		tabs[4] = findViewById(R.id.tabProfile);

		txt_NotificationBadge[0] = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textBadgeNearBy);
		txt_NotificationBadge[1] = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textBadgeChat);
		txt_NotificationBadge[2] = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textBadgeHangout);
		txt_NotificationBadge[3] = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textBadgeNotification);
		txt_NotificationBadge[4] = (GILL_SANS_REGULAR_TextView) findViewById(R.id.textBadgeProfile);

		// Each tab's click is routed by view id in onClick.
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabNearBy:
			selectTab(0);
			break;
		case R.id.tabChat:
			selectTab(1);
			break;
		case R.id.tabHangout:
			selectTab(2);
			break;
		case R.id.tabNotification:
			selectTab(3);
			break;
		case R.id.tabProfile:
			selectTab(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the tab's fragment in the container; the fragment then sets up the action bar.
	 */
	private void selectTab(int index) {
		// Tapping the tab that is already open does nothing, so its fragment is not recreated.
		if (index == currentTab) {
			return;
		}
		currentTab = index;

		Fragment fragment;
		switch (index) {
		case 1:
			fragment = FragmentChat.newInstance(index);
			break;
		case 2:
			fragment = FragmentHangout.newInstance(index);
			break;
		case 3:
			fragment = FragmentNotification.newInstance(index);
			break;
		case 4:
			fragment = FragmentProfile.newInstance(index);
			break;
		// Index 0, and any index not listed above, gives the near-by fragment.
		default:
			fragment = FragmentNearByUser.newInstance(index);
			break;
		}

		// Exactly one tab is marked selected, which lets the tab drawables show it as highlighted.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}

		// replace removes the previous tab's fragment. A new fragment instance is made on every
		// switch.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The chat tab badge shows the unread chat messages whichever tab is open.
		if (new MessageDatabaseService(this).getTotalUnreadCount() > 0) {
			txt_NotificationBadge[1].setVisibility(View.VISIBLE);
			txt_NotificationBadge[1].setText(new MessageDatabaseService(this).getTotalUnreadCount() + "");
		} else {
			txt_NotificationBadge[1].setVisibility(View.GONE);
		}
	}
}
