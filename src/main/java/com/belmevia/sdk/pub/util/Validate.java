/*
 * Every check funnels into isTrue, which formats the message with String.format only when the
 * check fails. The notNull, notEmpty and notBlank checks return their argument, so a check can sit
 * inside an assignment.
 */
package com.belmevia.sdk.pub.util;

/** Argument checks: each throws IllegalArgumentException with the formatted message when it fails. */
public final class Validate {

	private Validate() {
	}

	public static void isTrue(boolean expression) {
		isTrue(expression, "The validated expression is false");
	}

	public static void isTrue(boolean expression, String message, Object... values) {
		if (!expression) {
			throw new IllegalArgumentException(String.format(message, values));
		}
	}

	public static <T> T notNull(T object) {
		return notNull(object, "The validated object is null");
	}

	public static <T> T notNull(T object, String message, Object... values) {
		isTrue(object != null, message, values);
		return object;
	}

	public static String notEmpty(String s, String message, Object... values) {
		isTrue(s != null && s.length() > 0, message, values);
		return s;
	}

	public static String notBlank(String s, String message, Object... values) {
		// A string of only spaces, such as "  ", passes notEmpty but fails here because trim
		// leaves it empty.
		isTrue(s != null && s.trim().length() > 0, message, values);
		return s;
	}

	public static void isInstanceOf(Class<?> type, Object obj, String message, Object... values) {
		// A null obj always fails, since isInstance returns false for null.
		isTrue(type.isInstance(obj), message, values);
	}
}
