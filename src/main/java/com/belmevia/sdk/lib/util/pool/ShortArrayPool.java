/*
 * Hands out short arrays through one shared instance, reusing a queued array of the exact
 * requested length before allocating a new one.
 */
package com.belmevia.sdk.lib.util.pool;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class ShortArrayPool {
	
	private static ShortArrayPool instance = new ShortArrayPool(32);
	private Map<Integer,Queue<short[]>> buckets = new TreeMap<Integer, Queue<short[]>>();
	private int capacity;
	
	private ShortArrayPool(int capacity){
		setCapacity(capacity);	
	}
	
	public static ShortArrayPool getInstance(){
		return instance;
	}
	
	public void setCapacity(int capacity){
		this.capacity = capacity;
	}
	
	/**
	 * The bucket map is only read here, so while no array is queued each call returns a new
	 * zero-filled array of the given length.
	 */
	public synchronized short[] acquire(int length){
		Queue<short[]> queue = buckets.get(length);
		if(queue == null){
			queue = new LinkedList<short[]>();
		}
		return (queue.isEmpty()) ? new short[length] : queue.poll(); 
	}
	
	
}
