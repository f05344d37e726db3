/*
 * Carries an invitation together with the raw API response text under the Invite type; the
 * constructor stores both through the setters, so either can be replaced later and null is kept as
 * given.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCInvitation;

/**
 * C2CallEvent that carries an invitation.
 */

public class InviteEvent extends SCEvent {
	
	private String _apiResponse;
	private SCInvitation _invitation;

	public String getApiResponse() {
		return _apiResponse;
	}
	
	public SCInvitation getInvitation() {
		return _invitation;
	}
	
	public void setApiResponse(String apiResponse) {
		_apiResponse = apiResponse;
	}
	
	public void setinvitation(SCInvitation inv) {
		_invitation = inv;
	}
	
	public InviteEvent(String apiReponse, SCInvitation inv, SCEventSource src) {
		super(C2CallEventType.Invite, src);
		setApiResponse(apiReponse);
		setinvitation(inv);
	}
}
