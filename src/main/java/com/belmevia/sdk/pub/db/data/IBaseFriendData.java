/*
 * Declares read access to a contact's id, display and split names, email, integer user type, phone
 * number entries and the manager object tied to it.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.BaseFriendManager;

import java.util.Collection;

public interface IBaseFriendData {
	public String getId();	
	public String getDisplayName();
	public Collection<SCPhoneData> getPhoneNumbers();
	public String getFirstname();
	public String getLastname();
	public int getUserType();
	public String getEmail();
	public BaseFriendManager<?> getManager();

}
