/*
 * Stand-in for the Facebook SDK (sharing): the share button. It holds the content to share; a click
 * shares it through ShareDialog.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

	private ShareLinkContent shareContent;

	public ShareButton(Context context) {
		super(context);
	}

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShareContent(ShareLinkContent shareContent) {
		this.shareContent = shareContent;
	}

	public ShareLinkContent getShareContent() {
		return shareContent;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		Context context = getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (shareContent != null && context instanceof Activity) {
			new ShareDialog((Activity) context).show(shareContent);
		}
		return true;
	}
}
