/*
 * Shares one java.util.Random across the app through static wrappers for its next* methods.
 */
package com.tallanix.mobile.android.util;

import java.util.Random;

public class GlobalRand  {
	private static Random __instance = new Random();

	public Random instance()
		{
		return __instance;
		}

	/**
	 * Returns a value from 0 inclusive to max_limit exclusive. Random throws
	 * IllegalArgumentException when max_limit is 0 or less.
	 */
	public static int nextInt(final int max_limit) {
		return __instance.nextInt(max_limit);
		}

	public static int nextInt() {
		return __instance.nextInt();
		}

	public static long nextLong() {
		return __instance.nextLong();
		}

	public static boolean nextboolean() {
		return __instance.nextBoolean();
		}

	public static float nextFloat() {
		return __instance.nextFloat();
		}

	public static double nextDouble() {
		return __instance.nextDouble();
		}
}
