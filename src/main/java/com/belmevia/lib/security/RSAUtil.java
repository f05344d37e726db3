/*
 * Computes MD5 digests and key-pair fingerprints, which are the MD5 of the public key's encoding
 * written as lowercase hex, two digits per byte.
 */
package com.belmevia.lib.security;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class RSAUtil {

	static byte[] toMd5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String getFingerprint(KeyPair kp, int len) {
		return getFingerprint(kp, ":", len);
	}

	/** Hex MD5 of the public key, bytes joined by separator; len limits the bytes (-1: all). */
	static String getFingerprint(KeyPair kp, String separator, int len) {
		byte[] md5 = toMd5(kp.getPublic().getEncoded());
		// A negative len, or one above the 16 digest bytes, takes all 16; len 4 with ":" gives
		// four pairs such as "ab:01:ff:3c".
		int n = len < 0 || len > md5.length ? md5.length : len;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			if (i > 0 && separator != null) {
				sb.append(separator);
			}
			// The & 0xff turns a negative byte such as -1 into 255, which prints as "ff".
			sb.append(String.format("%02x", md5[i] & 0xff));
		}
		return sb.toString();
	}
}
