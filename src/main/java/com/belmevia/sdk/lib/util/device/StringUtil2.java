/*
 * String helpers for null and empty checks, numeric tests, hex conversion, splitting, truncation
 * and random identifiers. isEmpty treats null and "" alike and underlies many of the other checks.
 * Most string-returning methods map null input to "" or pass it through as null, but hasWideChar
 * and bytesToHex expect a non-null argument.
 */
package com.belmevia.sdk.lib.util.device;

import com.belmevia.sdk.pub.util.StringPair;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.UUID;

import com.belmevia.sdk.lib.util.RandomUtil;

public class StringUtil2 {

	public static String toSafeString(Object o) {
		
		return (o != null)
				? o.toString()
				: "";
	}

	/**
	 * Returns def for null, empty, non-numeric or out-of-range input: isInteger screens the
	 * format, and parseInt's NumberFormatException covers overflow, e.g. "99999999999" gives def.
	 */
	public static int parseIntOrDefault(String s, int def) {
		try {
			return isInteger(s) ? Integer.parseInt(s) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Accepts an optional leading '-' followed by ASCII digits. A lone "-" fails because the skip
	 * needs a length above 1, and "+5" or " 5" fail. Length is not limited, so digit strings
	 * beyond int range still pass.
	 */
	public static boolean isInteger(String input) {
	    if(isEmpty(input))
	    	return false;
		
	    for (int i = 0; i < input.length(); i++) {
	        if ((i == 0 && input.charAt(i) == '-') && input.length() > 1) {
	            continue;
	        }
	        if (input.charAt(i) > '9' || input.charAt(i) < '0') {
	            return false;
	        }
	    }
	    return true;
	}	

	
	public static boolean	isEmpty(String s) {
		return (s == null || s.length() == 0);
	}
	
	/**
	 * Checks only the first and last characters, so "+1 (555) 2" passes even though it has
	 * non-digits inside, while "+" fails because its last character is the '+' itself.
	 */
	public static boolean	isPlusPrefixedNumber(String number) {
		if (isEmpty(number))
			return false;
		
		return	(number.charAt(0) == '+' && number.charAt(number.length()-1) >= '0' && number.charAt(number.length()-1) <= '9');
	}
	
	/**
	 * Method returns true if string is not empty and contains only digits (0..9)
	 */
	public static boolean	isDigits(String s) {
		
		if (isEmpty(s))
			return false;
		
		for(int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) >= '0' && s.charAt(i) <= '9')
				continue;
			else
				return false;
		}
		return true;
	}	
	
	/**
	 * True if any UTF-16 char is above 255, that is outside Latin-1; s must not be null.
	 */
	public static boolean hasWideChar(String s) {
		char[] cArray = s.toCharArray();
		for(char c : cArray) {
			if(c > 255) {
				return true;
			}
		}
		return false;
	}
	
	public static String	abbreviateFirstChar(String s) {
		if (isEmpty(s))
			return s;

		// E.g. "Hello" gives "H" followed by the single ellipsis character.
		return s.charAt(0) + "\u2026";
	}
    /**
     * Strings longer than maxLenght are cut to maxLenght chars, the last three being "...", e.g.
     * "abcdefgh" with 6 gives "abc...". A limit below 4 leaves the string as it is, and null
     * becomes "".
     */
    public static String truncate(String s, int maxLenght) {
        return s == null
                ? ""
                : s.length() > maxLenght && maxLenght >= 4
                ? new StringBuilder(maxLenght)
                .append(s.substring(0, maxLenght - 3)).append("...").toString()
                : s;
    }

	/**
	 * Decodes two hex digits per byte, high nibble first, e.g. "0aff" gives 0x0a and (byte) 0xff;
	 * null for empty input.
	 */
	public static byte[] hexToBytes(String s) {
		if(isEmpty(s))
			return null;
		
		final int len = s.length();
		byte[] data = new byte[len/2];
		for(int i = 0; i < len; i += 2) {
			data[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+Character.digit(s.charAt(i+1), 16));
		}
		
		return data;
	
	}
	
	/**
	 * True when s or any of the varargs strings is null or empty; a null varargs array counts as
	 * no extra strings.
	 */
	public static boolean anyEmpty(String s, String... strings) {
		if(isEmpty(s))
			return true;
		
		if(strings != null) {
			for(String str : strings) {
				if(isEmpty(str)) {
					return true;
				}
			}
		}
		
		return false;
	}

	public static String randomUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * Splits a string on last occurrence of $sequence
	 * @param s Input string
	 * @param sequence delimiter
	 * @return Pair, where first is a part of string before the last occurrence of
	 * sequence (or the entire string if $sequence can't be found)
	 */
	public static StringPair splitOnLast(String s, String sequence) {
		// An empty input or delimiter, or no match, gives (s, null); e.g. "a.b.c" split on "."
		// gives ("a.b", "c").
		if(isEmpty(s) || isEmpty(sequence))
			return new StringPair(s, null);
		
		int pos = s.lastIndexOf(sequence);
		if(pos < 0) {
			return new StringPair(s, null);
		}
		String res1 = s.substring(0, pos);
		String res2 = s.substring(pos + sequence.length());
				
		return new StringPair(res1, res2);
	}

	/**
	 * Lowercase hex, two digits per byte. Masking before the shift keeps a negative byte's sign
	 * extension out, so (byte) 0xff gives "ff" rather than a negative digit.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		
	    for(byte b: bytes) {
	        sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
	        sb.append(Character.forDigit((b & 0x0f), 16));
	    }
	    
	    return sb.toString();
	}
	
	public static boolean equalsNullSafe(String s1, String s2) {
		if(s1 == s2)
			return true;
		
		// After the identity check, exactly one null means unequal, so past this point both
		// strings are non-null.
		if(s1 == null != (s2 == null))
			return false;
		
		return s1.equals(s2);
	}
	
	public static String randomId() {
		return randomString(6);
	}

	/**
	 * Every 'l' and every 'I' is replaced by the string form of RandomUtil.nextRandom(10). The
	 * replacement is drawn once per letter, so all 'l's in one result get the same value.
	 */
	public static String randomString(int length) {
		return RandomStringUtil.randomString(length)
				.replace("l", "" + RandomUtil.nextRandom(10))
				.replace("I", "" + RandomUtil.nextRandom(10));
	}

	public static String capitalize(String s) {
		
		if(isEmpty(s))
			return "";
		
		char c = s.charAt(0);
		if(Character.isUpperCase(c)) {
			return s;
		}
				
		return Character.toUpperCase(c) + s.substring(1);
	}	

	/**
	 * Rewinds before reading so the whole buffer up to its limit is printed, then rewinds again so
	 * the caller's position is 0 rather than at the end. The casts to Buffer call the base
	 * rewind() rather than the covariant FloatBuffer override that later Java releases added.
	 */
	public static String bufferToString(FloatBuffer buf) {
		if(buf == null)
			return null;
		
		((Buffer) buf).rewind();
		float[] data = new float[buf.remaining()];
		buf.get(data);
		((Buffer) buf).rewind();
		return Arrays.toString(data);
	}
	
	public static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}
	
}
