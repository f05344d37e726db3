package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.db.data.IBaseFriendData;

/**
 * Turns friends and user ids into the names shown to the user.
 */
public interface IContactResolver {
	void clear();

	String getDisplayNameByFriend(IBaseFriendData friend);

	String getDisplayNameByUserid(String userid, boolean checkAsNumber);
}
