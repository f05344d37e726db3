/*
 * Wraps any failure of PListParser.parse and keeps the original exception as its cause.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

public class PListException extends Exception {
	public PListException(String message, Throwable cause) {
		super(message, cause);
	}
}
