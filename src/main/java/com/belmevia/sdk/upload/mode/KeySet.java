/*
 * One shared HashSet of strings reached through getInstance, with no synchronization.
 */
package com.belmevia.sdk.upload.mode;

import java.util.HashSet;

public class KeySet extends HashSet<String>{
	
	private static KeySet instance = new KeySet();
	public static KeySet getInstance(){
		return instance;
	}
}
