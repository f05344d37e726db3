/*
 * Holds a process-wide CPU capability level, 2 by default, that callers can change, and derives
 * from it whether NEON may be used.
 */
package com.belmevia.sdk.lib.util.device;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;

public class CpuCapability {

	private static int level = 2;
	
	public static void setLevel(int level) {
		CpuCapability.level = level; 
	}
	
	public static int getLevel() {
		return level;
	}
	
	public static boolean isLevelAtLeast2() {
		return level >= 2;
	}
	
	/** Returns 1 if NEON must not be used, else 0. */
	public static int getNeonFlag() {
		if(!isLevelAtLeast2())
			return 1;
		// Native NEON detection is consulted only once the level is at least 2.
		if(!NativeCpuFeatures.instance().safeIsNEON()){
			return 1;
		}		
		return 0;
	}
	
}
