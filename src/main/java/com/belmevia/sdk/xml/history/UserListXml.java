/*
 * Simple XML binding for a UserList document of User entries directly under the root. getUsers
 * returns null when the optional list was absent.
 */
package com.belmevia.sdk.xml.history;

import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <UserList>
 * 	<User>
 * 	</User>
 * </UserList>
 */
@Root(name="UserList")
public class UserListXml {
    @ElementList(entry="User", inline=true, required=false)
	private List<SCFriendData> _users;
	
	public List<SCFriendData> getUsers() { return _users; }

}
