/*
 * Carries a credit update from the app; the credit can be given at construction or set later, and
 * stays null until then.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCCredit;

public class CreditsUpdateEvent extends SCEvent {
	private SCCredit _credits;

	public SCCredit getCredits() {return _credits;}
	public void setCredits(SCCredit c){this._credits = c;}
	
	public CreditsUpdateEvent()
	{
		super(C2CallEventType.CreditsUpdate, SCEventSource.APP);
	}
	
	public CreditsUpdateEvent(SCCredit c)
	{
		this();
		setCredits(c);
	}

}
