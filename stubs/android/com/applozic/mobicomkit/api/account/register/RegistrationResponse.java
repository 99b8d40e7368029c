/*
 * Stand-in for the Applozic chat SDK (chat service): the answer to a chat user registration,
 * handed to UserLoginTask's listener.
 */
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {
}
