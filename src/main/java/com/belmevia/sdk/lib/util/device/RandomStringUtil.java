/*
 * Generates random strings by drawing characters from a code range or a given char array. Only
 * characters that match the letters and numbers filters are kept, and drawing repeats until enough
 * are kept.
 */
package com.belmevia.sdk.lib.util.device;

import java.util.Random;

public class RandomStringUtil {

	private static final Random random =
		    new Random()
		;

	public static String randomString( int length) {
	    return randomString( length, true, true );
	}

	public static String randomString( int length, boolean letters, boolean numbers) {
	    return randomString( length, 0, 0, letters, numbers );
	}

	public static String randomString(int length, int from, int to, boolean letters, boolean numbers) {
	    return randomString(
	        length, from, to, letters, numbers, null, random
	    );
	}

	public static String randomString(int count, int start, int end, boolean letters, boolean numbers,
	        char[] chars, Random random) {
	    if (count == 0) {
	        return "";
	    } else if (count < 0) {
	        throw new IllegalArgumentException(
	            "Requested random string length " + count + " is less than 0."
	        );
	    }
	    // Zero bounds mean the printable ASCII range from space up to 'z', 91 codes. With both
	    // filters off the range grows to every non-negative int, which the char cast cuts to its
	    // low 16 bits.
	    if ((start == 0) && (end == 0)) {
	        end = 'z' + 1;
	        start = ' ';
	        if (!letters && !numbers) {
	            start = 0;
	            end = Integer.MAX_VALUE;
	        }
	    }

	    StringBuffer buffer = new StringBuffer();
	    final int gap = end - start;

	    while (count-- != 0) {
	        char ch;
	        if (chars == null) {
	            ch = (char) (random.nextInt(gap) + start);
	        } else {
	            // With an array, start and end index into chars rather than giving code values.
	            ch = chars[random.nextInt(gap) + start];
	        }
	        if ((letters && numbers && Character.isLetterOrDigit(ch))
	            || (letters && Character.isLetter(ch))
	            || (numbers && Character.isDigit(ch))
	            || (!letters && !numbers)) {
	            buffer.append(ch);
	        } else {
	            // A rejected draw raises count again, so the loop runs until count characters are
	            // kept; randomString(8) drawing '#' discards it and draws again.
	            count++;
	        }
	    }
	    return buffer.toString();
	}
}
