/*
 * Builds a random string of count letters and digits, each drawn from the 62 characters with one
 * shared SecureRandom; a count of 0 gives "".
 */
package com.belmevia.lib.security;

import java.security.SecureRandom;

class RandomString {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	static String randomAlphanumeric(int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
