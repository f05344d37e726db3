/*
 * Hands out random int ids, drawing again until it finds one this instance has not returned
 * before, and remembers every id it issues.
 */
package com.belmevia.sdk.lib.common;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class IdGenerator {
	private Random random = new Random();
	private Set<Integer> usedIds = new HashSet<Integer>();
	
	public int nextId() {
		while(true) {
			int id = random.nextInt();
			if(usedIds.contains(id)) {
				continue;
			}
			usedIds.add(id);
			return id;
		}
	}
}
