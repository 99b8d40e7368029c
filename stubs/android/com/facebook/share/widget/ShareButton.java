/*
 * Stand-in for the Facebook SDK (sharing): the share button, holding the content to share.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

	private ShareLinkContent shareContent;

	public ShareButton(Context context) {
		super(context);
	}

	/**
	 * Only kept here; unlike the SDK's button, a click does not share it.
	 */
	public void setShareContent(ShareLinkContent shareContent) {
		this.shareContent = shareContent;
	}

	public ShareLinkContent getShareContent() {
		return shareContent;
	}
}
