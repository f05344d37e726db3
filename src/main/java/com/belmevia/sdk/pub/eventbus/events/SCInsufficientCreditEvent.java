/*
 * Event, tagged APP, carrying a required and an available credit amount, both replaceable through
 * setters.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCredit;

public class SCInsufficientCreditEvent extends SCBaseEvent {
	/**
	 * The two amounts are kept as separate SCCredit objects, and the event itself does no
	 * comparison between them.
	 */
	private SCCredit _required;
	private SCCredit _available;
	
	public SCInsufficientCreditEvent(SCCredit required, SCCredit available) {
		super(SCEventSource.APP);
		_required  = required;
		_available = available;
	}

	public SCCredit getAvailable() {
		return _available;
	}

	public SCCredit getRequired() {
		return _required;
	}

	public void setAvailable(SCCredit available) {
		this._available = available;
	}

	public void setRequired(SCCredit required) {
		this._required = required;
	}

	/**
	 * Prints both credit objects but leaves out the source.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCInsufficientCreditEvent{");
		sb.append("_required=").append(_required);
		sb.append(", _available=").append(_available);
		sb.append('}');
		return sb.toString();
	}
}
