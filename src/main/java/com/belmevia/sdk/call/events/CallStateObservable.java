/*
 * Process-wide singleton that broadcasts an int call state to its java.util.Observable observers
 * when the state changes, or on every call when forced.
 */
package com.belmevia.sdk.call.events;

import java.util.Observable;

public class CallStateObservable extends Observable {
	
	private static CallStateObservable _instance = new CallStateObservable();

	private CallStateObservable() {
	}
	
	public static CallStateObservable getInstance() {
		return _instance;
	}
		
	private int _state;
	
	public void setState(int state, boolean force){
		if(!force && state == _state)
			return;
		
		_state = state;
		setChanged();
		notifyObservers(_state);
	}
}
