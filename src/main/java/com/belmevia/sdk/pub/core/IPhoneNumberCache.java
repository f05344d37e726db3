/*
 * Looks up the contact Person, id, name or number type for a phone number string, or the Person
 * for friend data, plus a clear() call.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

public interface IPhoneNumberCache {

	Person lookupPerson(String number);
	Long   lookupId(String number);
	String lookupName(String number);
	SCPhoneNumberType lookupNumberType(String number);
	Person lookupPerson(IBaseFriendData friendData);
	void clear();
	

}
