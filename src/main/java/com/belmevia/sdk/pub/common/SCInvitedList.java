/*
 * Wraps the InvitedItem elements found directly inside an InvitedList XML element and exposes them
 * through the IInvitedList Binder stub.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.common.aidl.IInvitedList;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "InvitedList", strict=false)
public class SCInvitedList extends IInvitedList.Stub {

	/**
	 * inline = true means the items sit directly under the root with no wrapping element; the
	 * field starts as an empty list rather than null.
	 */
	@ElementList(inline = true, name = "InvitedItem", required = false)
	private List<SCInvitedItem> _invitations = new ArrayList<SCInvitedItem>();
	
	public List<SCInvitedItem> get() {
		return _invitations;
	}
	
	
	public void set(List<SCInvitedItem> items) {
		_invitations = items;
	}

}
