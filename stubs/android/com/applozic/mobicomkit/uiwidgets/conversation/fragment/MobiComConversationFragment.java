/*
 * Stand-in for the Applozic chat SDK (chat service): only the two static fields the app sets before
 * opening a conversation ("1" mutual / "2" not mutual, and the signed-in user's id).
 */
package com.applozic.mobicomkit.uiwidgets.conversation.fragment;

public class MobiComConversationFragment {

	public static String isMutual = "";
	public static String currentUSer = "";
}
