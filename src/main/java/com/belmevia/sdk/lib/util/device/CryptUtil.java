package com.belmevia.sdk.lib.util.device;

import android.util.Base64;

import com.belmevia.lib.crypt.AESEncryption;

/**
 * Turns the Base64 key of a session's EncryptionKey info into the hex key CryptManager takes.
 */
public class CryptUtil {

	public static String decodeKey(String key) {
		return AESEncryption.convertHexString(Base64.decode(key, Base64.DEFAULT));
	}
}
