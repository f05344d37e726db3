/*
 * Describes a call in a group: its id, its member ids and whether it is a video call. Members are
 * copied into a TreeSet, so duplicates collapse and iteration is sorted. Calls are ordered by
 * group id.
 */
package com.belmevia.sdk.pub.common;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SCGroupCall implements Comparable<SCGroupCall> {
	private String _groupId;
	private Set<String> _members;
	private boolean _isVideoCall;
	
	/**
	 * A null member list makes the TreeSet constructor throw NullPointerException.
	 */
	public SCGroupCall(String id, List<String>members, boolean videoCall) {
		_groupId = id;
		_members = new TreeSet<String>(members);
				
		_isVideoCall = videoCall;
	}

	public String getGroupId() {
		return _groupId;
	}

	public Set<String> getMembers() {
		return _members;
	}

	/**
	 * Active while at least one member remains.
	 */
	public boolean isActive() {
		return _members != null && _members.size() > 0;
	}

	public boolean isVideoCall() {
		return _isVideoCall;
	}

	public void setGroupId(String groupId) {
		_groupId = groupId;
	}

	public void setMembers(List<String> members) {
		_members = new TreeSet<String>(members);
	}

	public void setVideoCall(boolean isVideocall) {
		_isVideoCall = isVideocall;
	}

	@Override
	public String toString() {
		String memStr = _members != null ? Arrays.toString(_members.toArray()) : "null";
		
		return "SCGroupCall [_isVideoCall=" + _isVideoCall + ", groupId="
				+ _groupId + ", members=" + memStr + "]";
	}

	@Override
	public int compareTo(SCGroupCall another) {
		if(another == null)
			return 1;
		
		return _groupId.compareTo(another.getGroupId());
	}
}
