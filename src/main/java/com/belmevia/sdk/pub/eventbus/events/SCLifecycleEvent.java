/*
 * Activity lifecycle event pairing an Android activity with one of six states, tagged APP. Both
 * fields stay replaceable through setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.app.Activity;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCLifecycleEvent extends SCBaseEvent {
	/**
	 * No ordering between states is enforced, so any state can follow any other.
	 */
	public enum State {
		Created,
		Started,
		Resumed,
		Paused,
		Stopped,
		Destroyed
		
	}
	
	private State _state;
	private Activity _activity;
	
	public SCLifecycleEvent(Activity activity, State state) {
		super(SCEventSource.APP);
		_activity = activity;
		_state = state;
	}

	public Activity getActivity() {
		return _activity;
	}

	public State getState() {
		return _state;
	}

	public void setActivity(Activity activity) {
		this._activity = activity;
	}

	public void setState(State state) {
		this._state = state;
	}

	/**
	 * Prints activity and state but leaves out the source.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCLifecycleEvent{");
		sb.append("_activity=").append(_activity);
		sb.append(", _state=").append(_state);
		sb.append('}');
		return sb.toString();
	}
	
	
}
