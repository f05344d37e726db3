/*
 * Clamps float and int values into [min, max], and rounds a length up to a power of two.
 */
package com.belmevia.sdk.lib.util.device;

public class MathUtil {
	public static float clamp(float value, float min, float max) {
		if(value < min)
			return min;
		if(value > max)
			return max;
		
		return value;
	}
	
	public static int clamp(int value, int min, int max) {
		if(value < min)
			return min;
		if(value > max)
			return max;
		
		return value;
	}
	
	/**
	 * Doubles from 1 until the result reaches len, so 5 gives 8 (1, 2, 4, 8) and 8 gives 8. Any
	 * value below 2, including 0 and negatives, gives 1.
	 */
	public static long nextPowerOfTwo(long len) {
		if(len < 2)
			return 1;
		
		long result = 1;		
		
		while(result < len) result = result << 1;
		
		return result;
	}

}
