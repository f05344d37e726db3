/*
 * Maps a user's non-friend contact both to the table c2call_friend_extra through ORMLite and to
 * the C2CallContact XML element through Simple XML, so the same fields serve parsing and storage.
 * The phone numbers are an eager foreign collection. linkForeignCollections sets this contact as
 * the owner of each number, for their foreign column. The display name comes from a
 * FriendExtraManager created with each instance.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.db.datamanager.FriendExtraManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A contact of the user that is not a friend (server element C2CallContact), kept with its phone
 * numbers.
 */
@UriPaths({"friendextras", "friendextras/#"})
@DatabaseTable(tableName = "c2call_friend_extra")
@Root(name = "C2CallContact", strict = false)
public class SCFriendExtraData extends SCBaseData<String> implements IBaseFriendData, Serializable {

	// The column name is public so that queries can filter by email.
	public final static String EMAIL = "email";

	@DatabaseField(columnName = "_id", id = true)
	@Element(name = "Userid", required = false)
	private String _id;

	// The NOCASE collation makes SQL comparisons on this column ignore ASCII case.
	@DatabaseField(canBeNull = true, columnDefinition = "VARCHAR COLLATE NOCASE", columnName = EMAIL)
	@Element(name = "EMail", required = false)
	private String _email;

	@DatabaseField(canBeNull = true, columnName = "firstname")
	@Element(name = "Firstname", required = false)
	private String _firstname;

	@DatabaseField(canBeNull = true, columnName = "lastname")
	@Element(name = "Name", required = false)
	private String _lastname;

	// This is a primitive int, so a missing UserType element or column leaves 0.
	@DatabaseField(canBeNull = true, columnName = "usertype")
	@Element(name = "UserType", required = false)
	private int _userType;

	// The collection is eager, so phones arrive with the row. Constructed objects start with an
	// empty list rather than null.
	@ForeignCollectionField(columnName = "phone_numbers", eager = true)
	@ElementList(entry = "Phone", required = false, inline = true)
	private Collection<SCPhoneData> _phoneNumbers = new ArrayList<SCPhoneData>();

	// The manager has no column or XML annotation and is built from this instance.
	private final FriendExtraManager _manager = new FriendExtraManager(this);

	// ORMLite and Simple XML need this no-argument constructor to instantiate the class.
	public SCFriendExtraData() {
	}

	public SCFriendExtraData(String id) {
		_id = id;
	}

	public SCFriendExtraData(String id, String email) {
		_id = id;
		_email = email;
	}

	public static ObservableDao<SCFriendExtraData, String> dao() {
		// The typed DAO comes from DatabaseHelper.getDefaultDao; dao() adds no setup of its own.
		return DatabaseHelper.getDefaultDao(SCFriendExtraData.class);
	}

	/** Sets this contact as the owner of each phone number, so its foreign column points here. */
	public void linkForeignCollections() {
		// A null collection is skipped, so the call is harmless before any numbers exist.
		if (_phoneNumbers != null) {
			for (SCPhoneData p : _phoneNumbers) {
				p.setUserExtra(this);
			}
		}
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getDisplayName() {
		return _manager.getDisplayName();
	}

	@Override
	public Collection<SCPhoneData> getPhoneNumbers() {
		return _phoneNumbers;
	}

	@Override
	public String getFirstname() {
		return _firstname;
	}

	@Override
	public String getLastname() {
		return _lastname;
	}

	@Override
	public int getUserType() {
		return _userType;
	}

	@Override
	public String getEmail() {
		return _email;
	}

	@Override
	public FriendExtraManager getManager() {
		return _manager;
	}
}
