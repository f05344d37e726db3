/*
 * Process-wide pool of byte arrays, reached through instance(), with room for 32 arrays grouped by
 * exact length. getArray hands out a pooled array of the requested length or allocates a new one,
 * and deposit takes arrays back until the total held reaches the capacity.
 */
package com.telnevex.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ByteArrayDepot {
	private static ByteArrayDepot __instance = new ByteArrayDepot(32);
	private int _capacity;

	public static ByteArrayDepot instance() {
		return __instance;
	}

	private Map<Integer, ArrayList<byte[]>> _arrays = new TreeMap<Integer, ArrayList<byte[]>>();

	private ByteArrayDepot(int capacity) {
		setCapacity(capacity);
	}

	public void setCapacity(int capacity) {
		_capacity = capacity;
	}

	public synchronized byte[] getArray(int size) {
		ArrayList<byte[]> section = _arrays.get(size);

		if (section == null || section.isEmpty()) {
			// Only an exact length match is reused; a negative size throws
			// NegativeArraySizeException.
			return new byte[size];
		}

		byte[] arb = getArbitraryObject(section);

		// ArrayList.remove compares arrays by identity, so exactly this instance leaves the pool,
		// and its old contents are not cleared.
		section.remove(arb);

		return arb;
	}

	public synchronized boolean deposit(byte[] array) {
		// Counts arrays across all lengths. With capacity 32 and 32 arrays held, the call returns
		// false and the array is not kept.
		if (size() >= _capacity)
			return false;

		ArrayList<byte[]> section = _arrays.get(array.length);

		if (section == null) {
			section = new ArrayList<byte[]>();
			_arrays.put(array.length, section);
		}

		// The same instance deposited twice is stored once, yet the call still reports true.
		if (!exists(section, array))
			section.add(array);

		return true;
	}

	public synchronized void clear() {
		_arrays.clear();
	}

	public synchronized int size() {
		int size = 0;

		for (ArrayList<byte[]> section : _arrays.values()) {
			size += section.size();
		}

		return size;
	}

	public synchronized long getSizeInBytes() {
		long size = 0;

		Iterator<ArrayList<byte[]>> it = _arrays.values().iterator();

		while (it.hasNext()) {
			ArrayList<byte[]> section = it.next();

			Iterator<byte[]> it2 = section.iterator();

			while (it2.hasNext()) {
				byte[] array = it2.next();

				if (array != null)
					size += array.length;
			}
		}

		return size;
	}

	public synchronized byte[] getArbitraryObject(ArrayList<byte[]> section) {
		if (_arrays == null) {
			return null;
		}

		for (int i = 0; i < section.size(); i++) {
			if (section.get(i) != null) {
				return section.get(i);
			}
		}

		return null;
	}

	private boolean exists(ArrayList<byte[]> section, byte[] array) {
		for (int i = 0; i < section.size(); i++) {
			if (section.get(i) == array) {
				return true;
			}
		}

		return false;
	}

}
