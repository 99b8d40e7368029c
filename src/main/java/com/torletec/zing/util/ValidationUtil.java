/*
 * Accepts an e-mail address only when the whole string has a local part, an at sign and a dotted
 * domain ending in two or more letters.
 */
package com.torletec.zing.util;

import java.util.regex.Pattern;

/**
 * Input checks shared by the forms.
 */
public class ValidationUtil {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean isValidEmailId(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
