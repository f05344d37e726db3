/*
 * Reports whether two int bit masks have at least one set bit in common.
 */
package com.belmevia.sdk.lib.util.device;

public class BitUtil {

	public static boolean hasFlag(int flag, int compare) {
		return (flag & compare) != 0;
	}
	
}
