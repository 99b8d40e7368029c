/*
 * Stand-in for the Facebook SDK (sign-in service): the real SDK can't be had here. Sign-in, Graph
 * requests and sharing all answer locally, so initialising has nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
