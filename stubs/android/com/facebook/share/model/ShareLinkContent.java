/*
 * Stand-in for the Facebook SDK (sharing): a link to share, with its image and title.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * It keeps only link, image and title; the SDK class extends ShareContent, adding place and ref
 * fields.
 */
public final class ShareLinkContent {

	private final Uri contentUrl;
	private final Uri imageUrl;
	private final String contentTitle;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
		contentTitle = builder.contentTitle;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public Uri getImageUrl() {
		return imageUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public static final class Builder {

		private Uri contentUrl;
		private Uri imageUrl;
		private String contentTitle;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
