/*
 * Publishes values to listeners held only through weak references, and remembers the last
 * published value.
 */
package com.belmevia.sdk.lib.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class EventDispatcher<ArgType> {
	
	private Object lock;
	
	/**
	 * Weak keys: a listener nothing else references can be collected and drops out silently. The
	 * values are all the same lock object, used only as a marker.
	 */
	private Map<EventListener<ArgType>, Object> listenerMap = Collections.synchronizedMap(new WeakHashMap<EventListener<ArgType>, Object>());
	
	/**
	 * Scratch copy of the keys, rebuilt on each publish.
	 */
	private  Set<EventListener<ArgType>> listenerSet = new HashSet<EventListener<ArgType>>();
	
	private ArgType value;
	
	
	public  EventDispatcher() {
		lock = new Object();
	}
	
	private synchronized boolean hasListener(EventListener<ArgType> listener){
		try {
			return listenerMap.containsKey(listener);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public synchronized ArgType getValue(){
		return value;
	}
	
	public synchronized boolean removeListener(EventListener<ArgType> listener){
		try {
			return listenerMap.remove(listener) != null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public synchronized void publish(ArgType val){
		try {

			// Listeners are called from a snapshot, so one that adds or removes listeners during
			// onEvent does not change the set being iterated.
			listenerSet.clear();
			listenerSet.addAll(listenerMap.keySet());
			
			for(EventListener<ArgType> listener : listenerSet){
				if(listener == null)
					continue;
				
				try {
					// A listener's exception is printed and the remaining listeners still run.
					listener.onEvent(val);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
			}
			listenerSet.clear();
			// Stored only after all listeners ran, so getValue inside a callback still returns the
			// previous value.
			value = val;
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public synchronized void addListener(EventListener<ArgType> listener){
		// Repeated adds are ignored, so each listener is held once.
		if(!hasListener(listener)){
			listenerMap.put(listener, lock);
		}
	}
}
