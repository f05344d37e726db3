/*
 * Fixed table of slots whose arrays serve any request no longer than they are. Each slot's age
 * rises when a lookup passes over it as too short and resets on deposit or clear; ages are read
 * only by toString.
 */
package com.telnevex.util;

import java.util.ArrayList;

/**
 * Reuse byte arrays to avoid overhead from garbage-collection.
 */
public class FuzzyByteArrayDepot {
	private ArrayList<byte[]> _arrays = null;
	private int[] _ages = null;
	private int _capacity;
	private int _maxAge;
	private int _size;

	public FuzzyByteArrayDepot(int capacity) {
		setCapacity(capacity);
	}

	public void setCapacity(int capacity) {
		// Discards every held array and age; the capacity is the slot count.
		_size = 0;
		_capacity = capacity;
		_maxAge = (int) (_capacity * 0.8);

		_arrays = new ArrayList<byte[]>(capacity);
		_ages = new int[capacity];

		for (int i = 0; i < capacity; i++)
			_arrays.add(null);
	}

	private void remove(int idx) {
		_arrays.set(idx, null);
		_size--;
	}

	public synchronized byte[] getArray(int size) {
		for (int i = 0; i < _arrays.size(); i++) {
			byte[] buffer = _arrays.get(i);
			if (buffer == null)
				continue;

			// The first slot that is long enough wins. getArray(120) over slots [100, 200] ages
			// slot 0 and returns the 200-byte array, emptying slot 1, so callers get extra length
			// and old contents.
			if (buffer.length < size) {
				_ages[i]++;
			} else {
				remove(i);

				return buffer;
			}
		}

		return createNewArray(size);
	}

	private synchronized byte[] createNewArray(int size) {
		return new byte[size];
	}

	public synchronized boolean deposit(byte[] array) {
		// An empty slot is preferred. When all slots are full, the first shorter array is
		// overwritten, so depositing 150 into [100, 200] replaces the 100, and depositing 50
		// returns false.
		int empty = getFittingPos(array);

		if (empty < 0) {
			return false;
		}

		// set returns the previous occupant, and size grows only when the slot was empty.
		if (_arrays.set(empty, array) == null)
			_size++;
		_ages[empty] = 0;

		return true;
	}

	private synchronized int getFittingPos(byte[] array) {
		for (int i = 0; i < _arrays.size(); i++) {
			if (_arrays.get(i) == null) {
				return i;
			}
		}

		for (int i = 0; i < _arrays.size(); i++) {
			byte[] buffer = _arrays.get(i);

			if (buffer == null || buffer.length < array.length)
				return i;
		}

		return -1;
	}

	public synchronized void clear() {
		for (int i = 0; i < _arrays.size(); i++) {
			_arrays.set(i, null);
		}
		_size = 0;

		for (int i = 0; i < _ages.length; i++) {
			_ages[i] = 0;
		}
	}

	public int size() {
		return _size;
	}

	public long getSizeInBytes() {
		long size = 0;
		for (int i = 0; i < _arrays.size(); i++) {
			if (_arrays.get(i) != null)
				size += _arrays.get(i).length;
		}

		return size;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");

		for (int i = 0; i < _arrays.size(); i++) {
			byte[] buffer = _arrays.get(i);
			int size = buffer != null ? buffer.length : -1;
			int age = _ages[i];

			sb.append(size).append("/").append(age).append(", ");
		}

		sb.append("]");

		return sb.toString();
	}
}
