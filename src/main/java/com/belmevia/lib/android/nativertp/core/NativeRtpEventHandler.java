/*
 * Routes callbacks from native code to Java listeners, grouped by the native context id that each
 * listener reports. A single eagerly created instance maps each context id to a set of listeners;
 * addListener and removeListener edit that map. Three onNativeEvent overloads, taking an int, a
 * String or an Object payload, deliver an event to every listener registered under one id. Every
 * method synchronizes on that instance, so listener callbacks run while its lock is held.
 */
package com.belmevia.lib.android.nativertp.core;

import com.belmevia.lib.androidlog.Ln;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NativeRtpEventHandler {
	public static final int EVENT_VIDEO_START 							= 0x01;
	public static final int EVENT_VIDEO_STOP 						= 0x02;
	public static final int EVENT_VIDEO_SHOW 						= 0x03;
	public static final int EVENT_VIDEO_CLOSE 						= 0x04;
	public static final int EVENT_VIDEO_DISPOSE		 				= 0x05;
	public static final int EVENT_VIDEO_GROUP_SHOW					= 0x06;
	public static final int EVENT_VIDEO_REMOTE_STATUS_PACKET 		= 0x07;
	public static final int EVENT_VIDEO_LOCAL_STATUS_PACKET 		= 0x08;
	
	
	public static final int EVENT_RTP_RPOGRESS						= 0x64;
	
	// ===========================================================
	// Singleton
	// ===========================================================
	private static NativeRtpEventHandler __instance = new NativeRtpEventHandler();
	public static NativeRtpEventHandler instance() { return __instance; }
	
	// ===========================================================
	// Fields
	// ===========================================================
	private final Map<Long, Set<INativeRtpEventListener>> _listeners = new HashMap<Long, Set<INativeRtpEventListener>>();
	// ===========================================================
	// Methods
	// ===========================================================
	private NativeRtpEventHandler() { }
	
	/**
	 * getContextId is called up to three times per add. It must return the same id for as long as
	 * the listener is registered, or removeListener looks under a different key and returns false.
	 */
	public synchronized void addListener(INativeRtpEventListener listener) {
		Ln.d("fc_nativertp", "NativeRtpEventHandler.addListener() - %d", listener.getContextId());
		Set<INativeRtpEventListener> list = _listeners.get(listener.getContextId());
		if(list == null) {
			list = new HashSet<INativeRtpEventListener>();
			_listeners.put(listener.getContextId(), list);
		}
		
		list.add(listener);
	}
	
	public synchronized boolean removeListener(INativeRtpEventListener listener) {
		Ln.d("fc_nativertp", "NativeRtpEventHandler.removeListener() - %d", listener.getContextId());
		Set<INativeRtpEventListener> list = _listeners.get(listener.getContextId());
		if(list != null) {
			return list.remove(listener);
		}
		
		return false;
	}
	
	public synchronized void onNativeEvent(long contextId, int event, int info) {
		Set<INativeRtpEventListener> set = _listeners.get(contextId);
		if(set == null) {
			Ln.d("fc_nativertp", "onNativeEvent(int) - no listeners found for id: %d", contextId);
			return;
		}
		// The lock is reentrant, so a listener can call addListener or removeListener from inside
		// this loop. Doing so for the same context changes the set being iterated, and the HashSet
		// iterator then throws ConcurrentModificationException.
		for(INativeRtpEventListener l : set) {
			l.onNativeEvent(event, info);
		}
	}

	/**
	 * Unlike the int overload, this one returns silently when no listeners are registered for the
	 * id.
	 */
	public synchronized void onNativeEvent(long contextId, int event, String info) {
		Set<INativeRtpEventListener> set = _listeners.get(contextId);
		if(set == null) {
			return;
		}
		for(INativeRtpEventListener l : set) {
			l.onNativeEvent(event, info);
		}
	}

	/**
	 * Logs every call before the lookup, including events for ids that have no listeners.
	 */
	public synchronized void onNativeEvent(long contextId, int event, Object object) {
		Ln.d("fc_nativertp", "onNativeEvent(object) - %d, %d, %s", contextId, event, object);
		Set<INativeRtpEventListener> set = _listeners.get(contextId);
		if(set == null) {
			return;
		}
		for(INativeRtpEventListener l : set) {
			l.onNativeEvent(event, object);
		}
	}
}
