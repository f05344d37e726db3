/*
 * Small helpers; setString maps null to "" or to a given default.
 */
package com.telnevex.util;

public class Tools {

	public static String[] toStrArray(Object objs[]) {
		String result[] = new String[objs.length];
		// Copying into a String[] throws ArrayStoreException for any element that is not a String,
		// while null elements pass.
		System.arraycopy(objs, 0, result, 0, objs.length);

		return result;
	}

	public static String setString(String str) {
		return str == null ? "" : str;
	}

	public static String setString(String str, String dflt) {
		return str == null ? dflt : str;
	}
}
