/*
 * Turns email addresses into an XML list of MD5 hashes: one HASH element of lowercase hex per
 * address, inside an ADDRESSES element. A single static MD5 digest, created at class load, is
 * shared by every call; if it cannot be created, both builders return null. Both public builders
 * emit the same wrapper and pass each address to appendHash.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class ContactHasher{
	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static MessageDigest digest;
	
	static{
		try{
			digest = MessageDigest.getInstance("MD5");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Each byte becomes two chars. The high nibble is masked before the unsigned shift so negative
	 * bytes do not sign-extend, e.g. 0xAB gives "ab" and -1 gives "ff".
	 */
	public static String toHex(byte[] bytes) {
	  char[] chars = new char[2 * bytes.length];
	  for (int i = 0; i < bytes.length; ++i)
	  {
	    chars[2 * i] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
	    chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
	  }
	  return new String(chars);
	}

	public static String getHashedEmailsXml(List<String> list){
		if(digest == null || list == null || list.isEmpty())
			return null;
		try{
			Ln.d("fc_tmp", "getHashedEmailsXml()");
			StringBuilder sbXml = new StringBuilder();

			sbXml.append("<");
			sbXml.append("ADDRESSES");
			sbXml.append(">");

			int total = 0;
			for(String s : list){
				// Null entries and entries shorter than four chars are skipped; if all are
				// skipped, the result is an empty ADDRESSES element.
				if(s != null && s.length() >= 4){
					appendHash(sbXml, s);
					++total;
					Thread.yield();
				}
			}
			sbXml.append("</");
			sbXml.append("ADDRESSES");
			sbXml.append(">");

			Ln.d("fc_tmp", "getHashedEmailsXml() - done. Count: %d", total);
			return sbXml.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public static String getSingleHashedContactXml(Context context, String email){
		if(context == null || digest == null)
			return null;
		try{
			Ln.d("fc_tmp", "getSingleHashedContactXml()");
			StringBuilder sbXml = new StringBuilder();

			sbXml.append("<");
			sbXml.append("ADDRESSES");
			sbXml.append(">");

				// A null email throws in appendHash, and the catch returns null.
				appendHash(sbXml, email);

			sbXml.append("</");
			sbXml.append("ADDRESSES");
			sbXml.append(">");

			Ln.d("fc_tmp", "getSingleHashedContactXml() - done.\n%s\n-----", sbXml);
			return sbXml.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * MD5 yields 16 bytes, so each HASH element holds 32 hex chars.
	 */
	private static void appendHash(StringBuilder sbXml, String email){
		// digest() resets the shared digest, so each address is hashed on its own. The hash
		// is taken over the locale-independent lowercase form, with bytes from the default charset.
		digest.update(email.toLowerCase(Locale.ROOT).getBytes());
		String hash = toHex(digest.digest());
		sbXml.append("<");
		sbXml.append("HASH");
		sbXml.append(">");
		sbXml.append(hash);
		sbXml.append("</");
		sbXml.append("HASH");
		sbXml.append(">");	}

}
