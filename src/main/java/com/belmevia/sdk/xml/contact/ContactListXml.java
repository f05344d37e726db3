/*
 * Simple XML binding for a ContactList document whose C2CallContact entries sit directly under the
 * root. getContacts returns null when no entries were present, because the list is optional.
 */
package com.belmevia.sdk.xml.contact;

import com.belmevia.sdk.pub.db.data.SCFriendExtraData;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <ContactList>
 * 	<C2CallContact>
 * 	</C2CallContact>
 * </ContactList>
 */
@Root(name="ContactList")
public class ContactListXml {
    @ElementList(entry="C2CallContact", inline=true, required=false)
	private List<SCFriendExtraData> _contacts;
	
	public List<SCFriendExtraData> getContacts() { return _contacts; }

}
