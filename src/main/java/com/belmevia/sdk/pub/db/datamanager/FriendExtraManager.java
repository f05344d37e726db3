/*
 * Adds email lookup and a reload of the phone-number collection to the shared friend-data logic
 * for extra friend records.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class FriendExtraManager extends BaseFriendManager<SCFriendExtraData> implements
		Serializable {
	// ------------------------------------------------
	// Constructor / Init / Instances
	// ------------------------------------------------

	public FriendExtraManager(SCFriendExtraData data) {
		super(data);
	}

	// ------------------------------------------------
	// Public
	// ------------------------------------------------

	public static SCFriendExtraData queryByEmail(String email) {
		// Returns the first record whose email column equals the argument; no match and any
		// exception both give null, and with several matches the one returned depends on query
		// order.
		try {
			List<SCFriendExtraData> list = SCFriendExtraData.dao().queryForEq("email",
					email);
			SCFriendExtraData result = null;
			if (list != null && !list.isEmpty()) {
				result = list.get(0);
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void refresh() {
		try {
			// Only an ORMLite ForeignCollection can be reloaded from the database; other
			// collection types and null are left untouched, and failures are printed rather than
			// thrown.
			Collection<SCPhoneData> numbers = getData().getPhoneNumbers();
			if (numbers != null && (numbers instanceof ForeignCollection<?>)) {
				Ln.d("fc_tmp", "FriendExtraManager.refresh()... phoneNumber size (before): %d", numbers.size());
				((ForeignCollection<?>) numbers).refreshCollection();
				Ln.d("fc_tmp", "FriendExtraManager.refresh()... phoneNumber size (after): %d", numbers.size());
			}
			Ln.d("fc_tmp", "FriendExtraManager.refresh()... - done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
