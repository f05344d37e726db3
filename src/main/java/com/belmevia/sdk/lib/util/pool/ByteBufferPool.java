/*
 * Keeps released direct ByteBuffers in queues keyed by capacity, so acquire can hand back one of
 * the requested length instead of allocating. The one shared instance holds at most 32 pooled
 * buffers by default. release refuses a buffer once the count across all queues reaches the
 * capacity.
 */
package com.belmevia.sdk.lib.util.pool;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class ByteBufferPool {	
	private static ByteBufferPool instance = new ByteBufferPool(32);
	/**
	 * Queues keyed by buffer capacity; release creates them and acquire only reads them.
	 */
	private final Map<Integer,Queue<ByteBuffer>> buckets = new TreeMap<Integer, Queue<ByteBuffer>>();
	private int capacity;
	
	private ByteBufferPool(int capacity){
		setCapacity(capacity);	
	}
	
	public static ByteBufferPool getInstance(){
		return instance;
	}
	
	public void setCapacity(int capacity){
		this.capacity = capacity;
	}
	
	/**
	 * Returns a pooled buffer whose capacity equals length exactly, or a new direct buffer when
	 * that queue is absent or empty; a pooled buffer comes back with the position and limit it had
	 * when released.
	 */
	public synchronized ByteBuffer acquire(int length){
		Queue<ByteBuffer> queue = buckets.get(length);
		if(queue == null){
			queue = new LinkedList<ByteBuffer>();
		}
		return (queue.isEmpty()) ? ByteBuffer.allocateDirect(length) : queue.poll(); 
	}
	
	/**
	 * Sums the queue sizes over all buckets; it takes no lock itself and is called from release
	 * under the pool lock.
	 */
	public int size(){
		int size = 0;
		Queue<ByteBuffer> queue;
		for(Iterator<Queue<ByteBuffer>> it = buckets.values().iterator(); it.hasNext(); ){
			queue = it.next();
			size += queue.size();
		}
		return size;		
	}
	
	
	public synchronized boolean release(ByteBuffer buffer){
		if(size() >= capacity){
			return false;
		}
		
		Queue<ByteBuffer> queue = buckets.get(buffer.capacity());
		if(queue == null){
			queue = new LinkedList<ByteBuffer>();
			buckets.put(buffer.capacity(), queue);
		}
		
		queue.add(buffer);
		return true;
	}
	
}
