/*
 * Shares one Random for quick integer draws.
 */
package com.belmevia.sdk.lib.util;

import java.util.Random;

public class RandomUtil {
	// ================================================================================================
	// Private static member vars
	// ================================================================================================
	private static Random random = new Random();

	/**
	 * Returns a value from 0 to max - 1. max must be positive, or Random.nextInt throws
	 * IllegalArgumentException.
	 */
	public static int nextRandom(int max){
		return random.nextInt(max);
	}
}
