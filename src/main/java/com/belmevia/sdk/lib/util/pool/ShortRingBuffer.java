/*
 * Holds a fixed array of short samples with read and write positions guarded by a private lock
 * object; the no-argument constructor sizes it at 16384 samples.
 */
package com.belmevia.sdk.lib.util.pool;

public class ShortRingBuffer {

	public ShortRingBuffer(){
		this(16384);
	}
	
	public ShortRingBuffer(int capacity){
		this.capacity = capacity;
		samples = new short[capacity];
	}
	
	private int capacity = 0;
	private short[] samples = null;
	private int readPos = 0;
	private int writePos = 0;
	private boolean full = false;
	private Object lock = new Object();
	
	/**
	 * Moves both positions back to the start without clearing the samples, then wakes every thread
	 * waiting on the lock.
	 */
	public void reset(){
		synchronized(lock){
			readPos = 0;
			writePos = 0;
			lock.notifyAll();	
		}		
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < samples.length; ++i){
			if(i == writePos)
				sb.append(">");
			sb.append(samples[i]);
			if(i == readPos)
				sb.append("<");
			if(i < samples.length-1) sb.append(", ");
		}
		return sb.toString();
	}
}
