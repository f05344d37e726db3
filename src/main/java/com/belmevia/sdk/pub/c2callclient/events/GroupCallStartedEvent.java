/*
 * Announces that a group call started, carrying the group id and the osender value as given; only
 * the group id can be changed afterwards, and the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class GroupCallStartedEvent extends SCEvent {
	private String _groupid;
	private final String _osender;

	public GroupCallStartedEvent( String groupid, String osender, SCEventSource source) {
		super(C2CallEventType.GroupCallStarted, source);
		_groupid = groupid;
		_osender = osender;
	}

	public String getGroupid() {
		return _groupid;
	}

	public String getOsender() {
		return _osender;
	}

	public void setGroupid(String groupid) {
		_groupid = groupid;
	}
}
