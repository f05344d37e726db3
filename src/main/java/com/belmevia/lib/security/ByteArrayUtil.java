/*
 * Joins two byte arrays into a new one holding all of a followed by all of b.
 */
package com.belmevia.lib.security;

class ByteArrayUtil {

	static byte[] concatByteArrays(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
