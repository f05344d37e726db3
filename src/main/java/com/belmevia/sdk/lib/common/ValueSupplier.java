/*
 * Single-method contract for supplying a string value, given a trim flag.
 */
package com.belmevia.sdk.lib.common;

public interface ValueSupplier {
	String getValue(boolean trim);
}
