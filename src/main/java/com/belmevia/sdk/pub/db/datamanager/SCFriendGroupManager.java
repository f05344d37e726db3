/*
 * Works out a printable moderator name for a group from its owner id, trying the stored friend
 * table first and then the group's own member list.
 */
package com.belmevia.sdk.pub.db.datamanager;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCGroupMember;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.List;

public class SCFriendGroupManager {

	// ---------------------------------
	// Attributes
	// ---------------------------------
	private SCFriendGroup _data;
	// ---------------------------------
	// Constructor(s)
	// ---------------------------------
	public SCFriendGroupManager(SCFriendGroup data) {
		_data = data;
	}

	public String getModeratorName(Context context) {
		// Lookup order: friend row by id, then by email column, then group member by id or email.
		// An empty owner or an unmatched member gives the localized unknown label, while no member
		// list or a database error returns the raw owner id. Example: owner "x@y" with no friend
		// row but a member whose email is "x@y" gives that member's joined names.
		String moderatorId = _data.getOwner();
		// -1 marks a missing member-id list and is used only for the log line.
		int members = _data.getMemberIds() != null ? _data.getMemberIds().size() : -1;
		Ln.d("fc_tmp", "SCGroupDetailDecorator.getModeratorName() - %s,  members: %d", moderatorId, members);
		String moderatorName = moderatorId;
		if(StringUtil2.isEmpty(moderatorId))
			moderatorName = context.getString(R.string.sc_std_label_unknown);
		else {
			try {
				SCFriendData moderatorData = SCFriendData.dao().queryForId(moderatorId);
				if(moderatorData == null) {
					List<SCFriendData> list = SCFriendData.dao().queryForEq("email", moderatorId);
					if(list != null && !list.isEmpty()) {
						moderatorData = list.get(0);
					}
				}
				if(moderatorData != null) {
					moderatorName = moderatorData.getManager().getDisplayName();
				} else if(null != _data.getMembers()) {
					boolean found = false;
					if(null != _data.getMemberIds())
					for(SCGroupMember gm : _data.getMemberIds()) {
						if(moderatorId.equals(gm.id) || moderatorId.equals(gm.email)) {
							found = true;
							moderatorName = ContactExtra.joinNames(gm.firstName, gm.lastName, gm.email);
							break;
						}
					}
					if(!found)
						moderatorName = context.getString(R.string.sc_std_label_unknown);
					
					return moderatorName;
				} else {
					moderatorName = moderatorId;
				}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	moderatorName = moderatorId;
	        }
		}
		return moderatorName;
	}
	
}
