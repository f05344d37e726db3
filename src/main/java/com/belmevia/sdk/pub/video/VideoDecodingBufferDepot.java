/*
 * Keeps a fixed number of slots of direct ByteBuffers so decoded frames can reuse memory instead
 * of allocating each time. A null slot is empty; _size counts filled slots, and _ages counts for
 * each slot how many requests its buffer was too small for. getBuffer hands out the first held
 * buffer that is large enough, or else allocates a new one, while deposit puts a buffer into the
 * first empty slot. A shared instance with six slots is reached through instance().
 */
package com.belmevia.sdk.pub.video;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoDecodingBufferDepot
{
	// ==========================================================
	// Variables
	// ==========================================================	
	private ArrayList<ByteBuffer> _buffers = null;
	private int[] _ages = null;
	private int _capacity = 0;
	private int _size = 0;
	private int _maxAge;
	/**
	 * With six slots _maxAge is (int)(6 * 0.8) = 4, so a buffer that is too small is dropped on
	 * its fifth miss.
	 */
	private static VideoDecodingBufferDepot __instance = new VideoDecodingBufferDepot(6);
	
	// ==========================================================
	// Getter/Setter
	// ==========================================================
	public static VideoDecodingBufferDepot instance()
	{
		return __instance;
	}

	// ==========================================================
	// Constructors
	// ==========================================================
	public VideoDecodingBufferDepot(int capacity)
	{
		setCapacity(capacity);
	}

	// ==========================================================
	// Methods
	// ==========================================================
	private synchronized ByteBuffer createNewBuffer(int minCapacity)
	{
		return ByteBuffer.allocateDirect(minCapacity);
	}
	
	private void remove(int idx)
	{
		// Only the slot is emptied; the ArrayList keeps its length, so slot indexes stay fixed.
		_buffers.set(idx, null);
		_size--;		
	}
	public synchronized void clear()
	{
		for(int i= 0; i < _buffers.size(); i++)
		{
			_buffers.set(i, null);
		}
		
		for(int i=0; i < _ages.length; i++)
		{
			_ages[i] = 0;
		}
		_size = 0;
	}
	
	public synchronized boolean deposit(ByteBuffer buffer)
	{
		if(buffer == null)
			return false;
		
		for(int i=0; i < _buffers.size(); i++)
		{
			if(_buffers.get(i) == null)
			{
				_buffers.set(i, buffer);
				_ages[i] = 0;
				_size++;
				return true;
			}
		}
		
		// When every slot is filled the buffer is not kept, and false tells the caller so.
		return false;
	}
	
	public synchronized ByteBuffer getBuffer(int minCapacity)
	{
		for(int i=0; i < _buffers.size(); i++)
		{
			ByteBuffer current = _buffers.get(i);
			if(current != null)
			{
				((Buffer) current).clear();
				// First fit: a 2 MB buffer in slot 0 is handed out for a 100 KB request even if
				// slot 1 holds a closer match.
				if(current.capacity() >= minCapacity)
				{
					remove(i);
					return current;
				}
				
				// buffers that are too small age and are dropped after _maxAge misses
				_ages[i]++;
				if(_ages[i] > _maxAge)
				{
					remove(i);
				}
			}
		}
		// The new buffer is exactly minCapacity bytes and is not put in a slot; it enters the
		// depot only through deposit.
		return createNewBuffer(minCapacity);
	}
	
	
	public long getSizeInBytes()
	{
		long result = 0;
		for(int i=0; i < _buffers.size(); i++)
		{
			ByteBuffer current = _buffers.get(i);
			if(current != null)
			{
				((Buffer) current).rewind();
				// Sums capacities, not remaining bytes, so two held buffers of 460800 bytes give
				// 921600.
				result = result + _buffers.get(i).capacity();
			}
		}
		
		return result;
	}
	
	public void setCapacity(int capacity)
	{
		// Replaces both arrays, so every buffer held before is dropped and all ages restart at
		// zero.
		_size = 0;
		_capacity = capacity;
		_maxAge = (int) (capacity * 0.8);
		_buffers = new ArrayList<ByteBuffer>(capacity);
		_ages = new int[capacity];
		for(int i=0; i < capacity; i++)
			_buffers.add(null);
	}
	
	public int size()
	{
		return _size;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("[");
		
		for(int i=0; i < _buffers.size(); i++)
		{
			ByteBuffer current = _buffers.get(i);
			if(current != null)
			{
				((Buffer) current).rewind();
				int capacity = current.capacity();
				int age = _ages[i];
				
				// Each held buffer appears as capacity/age, for example "[460800/2, ]".
				builder.append(capacity);
				builder.append("/");
				builder.append(age);
				builder.append(", ");
			}
		}
		
		return builder.append("]").toString();
	}
}
