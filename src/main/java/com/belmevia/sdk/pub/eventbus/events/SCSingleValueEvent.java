/*
 * Base for events that carry exactly one final value of any type plus a source. Subclasses pick
 * the source or take APP by default.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public abstract class SCSingleValueEvent<T> extends SCBaseEvent {
	private final T _value;

	protected SCSingleValueEvent(T value) {
		this(SCEventSource.APP, value);
	}

	public T getValue() {
		return _value;
	}

	public String toString() {
		// getSimpleName makes each subclass print its own name, e.g. SCTypingEvent [_value=abc,
		// _source=...].
		return getClass().getSimpleName() + " [_value=" + _value
		        + ", _source=" + getSource() + "]";
	}
	
	protected SCSingleValueEvent(SCEventSource source, T value) {
		super(source);
		_value = value;
	}

}
