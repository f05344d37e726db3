/*
 * Output formats for PhoneNumberConverter; only E164 makes convert return a prefixed number.
 */
package com.belmevia.sdk.phone;

public enum NumberFormat2 {
	None, E164
}
