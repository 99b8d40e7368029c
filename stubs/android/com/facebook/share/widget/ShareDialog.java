/*
 * Stand-in for the Facebook SDK (sharing): showing a share shows a plain dialog with the link's
 * title and address. The last content shown is kept for tests (stand-in-only getLastShownContent).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private static ShareLinkContent lastShownContent;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(ShareLinkContent content) {
		lastShownContent = content;
		TextView textView = new TextView(activity);
		textView.setText((content.getContentTitle() != null ? content.getContentTitle() + "\n" : "")
				+ content.getContentUrl());
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Share on Facebook");
		dialog.setContentView(textView);
		dialog.show();
	}

	/** Stand-in only: the content of the last share shown, or null. */
	public static ShareLinkContent getLastShownContent() {
		return lastShownContent;
	}
}
