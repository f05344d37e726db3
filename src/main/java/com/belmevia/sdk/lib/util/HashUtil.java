/*
 * Produces lowercase hex message digests of strings, including MD5 credential hashes built from a
 * user, a realm and a secret.
 */
package com.belmevia.sdk.lib.util;

import com.belmevia.sdk.affiliate2.AffiliateAppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	public static String md5(String text){
		return digest(text, "MD5");
	}
	
	public static String sha1(String text) {
		return digest(text, "SHA-1");		
	}
	
	/**
	 * type is a MessageDigest algorithm name. Returns null for null text and "" for an unknown
	 * algorithm. The text is encoded with the platform default charset.
	 */
	public static String digest(String text, String type) {
		
		if(text == null){
			return null;
		}  

		try {
			MessageDigest md = MessageDigest.getInstance(type);
			md.update(text.getBytes());
			byte[] aMessageDigest = md.digest();

			StringBuffer aStringBuffer = new StringBuffer();

			for (int i = 0; i < aMessageDigest.length; i++) {

				// Masking with 0xFF maps negative bytes to 0..255, and %02x pads, so each byte
				// gives exactly two hex digits.
				aStringBuffer.append(String.format("%02x", 0xFF & aMessageDigest[i]));
			}

			return aStringBuffer.toString();

		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Hashes "user:realm:secret", lowercased as a whole. The secret is the app secret when cfg
	 * provides one, otherwise a fixed salt literal. Any exception returns null.
	 */
	public static String md5CredentialsDefault(String user, String realm, AffiliateAppConfig cfg){
		try {
			StringBuilder sb;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			if(cfg != null && cfg.getAppSecret() != null){
				sb = new StringBuilder().append(user).append(":").append(realm).append(":").append(cfg.getAppSecret());
				// Lowercasing also covers the secret, so secrets that differ only in case give the
				// same hash.
				md5.update(sb.toString().toLowerCase().getBytes());
			}
			else{
				sb = new StringBuilder().append(user).append(":").append(realm).append(":<DEFAULT_CREDENTIAL_SALT>");
				md5.update( sb.toString().toLowerCase().getBytes() );
			}

			return toHex(md5.digest());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Same scheme as md5CredentialsDefault; only the fallback salt literal differs.
	 */
	public static String md5CredentialsFixed(String user, String realm, AffiliateAppConfig cfg){
		try {
			StringBuilder sb;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();

			if(cfg != null && cfg.getAppSecret() != null){
				sb = new StringBuilder().append(user).append(":").append(realm).append(":").append(cfg.getAppSecret());
				md5.update(sb.toString().toLowerCase().getBytes());
			}
			else{
				sb = new StringBuilder().append(user).append(":").append(realm).append(":<FIXED_CREDENTIAL_SALT>");
				md5.update( sb.toString().toLowerCase().getBytes() );
			}

			return toHex(md5.digest());				
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Integer.toHexString drops leading zeros, so single digits get a "0" prefix. Example: byte
	 * 0x0A gives "a", written as "0a"; byte -1 gives "ff".
	 */
	public static String toHex(byte[] buf){
		int len = buf.length;
		String hex = "";
		for(int i = 0; i < len; ++i){
			String h = "" + Integer.toHexString(0xFF & buf[i]);
			if(h.length() == 1){
				hex = hex + "0" + h;
			}else{
				hex = hex + h;
			}
		}
		return hex;
	}





}
