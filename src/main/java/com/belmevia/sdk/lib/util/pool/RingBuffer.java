/*
 * Fixed-size FIFO queue over a circular array. offer writes at writeIndex, poll reads at
 * readIndex, and both indexes wrap modulo the capacity while count tracks the filled slots. offer
 * and poll are synchronized on the buffer, but size, isEmpty and iteration read the fields without
 * that lock.
 */
package com.belmevia.sdk.lib.util.pool;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RingBuffer<T> implements Iterable<T> {
	 	private Object[] elements;
	    private int count = 0;
	    private int readIndex = 0;
	    private int writeIndex = 0;
	 
	    public RingBuffer(int capacity) {
	        elements = new Object[capacity];
	    }
	 
	    public boolean isEmpty() {
	        return count == 0;
	    }
	 
	    @Override
	    public Iterator<T> iterator() {
	        return new RingBufferIterator();
	    }
	 
	    public int size() {
	        return count;
	    }
	 
	    /**
	     * Refuses the value rather than overwriting when every slot is filled. With capacity 4,
	     * after three offers and two polls readIndex is 2 and writeIndex 3; two more offers fill
	     * slots 3 and 0, leaving writeIndex 1 and count 3.
	     */
	    public synchronized boolean offer(T value) {
	        if (count == elements.length) {
	            return false;
	        }
	        elements[writeIndex] = value;
	        writeIndex = (writeIndex + 1) % elements.length;
	        count++;
	        return true;
	    }
	 
	    /**
	     * Nulls the slot so the buffer keeps no reference to a taken element; a stored null comes
	     * back the same as the empty-buffer null.
	     */
	    public synchronized T poll() {	    	 
	    	if (isEmpty()) {
	            return null;
	        }
	        @SuppressWarnings("unchecked")
	        T value = (T) elements[readIndex];
	        elements[readIndex] = null;
	        count--;
	        readIndex = (readIndex + 1) % elements.length;
	        return value;	    	
	    }	 
	 
	    /**
	     * Walks from the oldest element forward without removing anything, checking against the
	     * live count, so offers or polls during iteration change what it visits; in the example
	     * above it visits slots 2, 3 and 0.
	     */
	    private class RingBufferIterator implements Iterator<T> {
	        private int index = 0;
	 
	        @Override
	        public boolean hasNext() {
	            return index < count;
	        }
	 
	        @Override
	        public T next() {
	            if (!hasNext()) {
	                throw new NoSuchElementException();
	            }
	            // Elements are stored starting at the read position and wrap around
	            @SuppressWarnings("unchecked")
	            T value = (T) elements[(readIndex + index) % elements.length];
	            index++;
	            return value;
	        }
	 
	        @Override
	        public void remove() {
	            throw new UnsupportedOperationException();
	        }
	    }
	}
