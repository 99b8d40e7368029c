/*
 * Stand-in for the Facebook SDK (sign-in service): the activity-result hub. The stand-in's sign-in
 * completes on the LoginButton click itself, so no result ever waits here.
 */
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

	private CallbackManager() {
	}

	/** Returns false: no Facebook activity is ever started, so no result is Facebook's. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
