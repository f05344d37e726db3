/*
 * Models one phone number of a contact, readable from XML, where the element text is the number
 * and the numberType attribute its type. It is stored in c2call_phonenumber with a
 * database-generated key. A number belongs to a SCFriendData or a SCFriendExtraData, each kept in
 * its own nullable foreign column that stores just the referenced _id. The constructors pick the
 * column by the runtime type of the user passed, and each instance carries a PhoneManager built
 * over itself.
 */
package com.belmevia.sdk.pub.db.data;

import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.datamanager.PhoneManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.db.util.core.ObservableDao;
import com.belmevia.sdk.pub.db.util.core.UriPaths;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Phone (number) related pojo for use of persistence.<br>
 * Do not use.
 */
@DatabaseTable(tableName = "c2call_phonenumber")
@UriPaths(value = { "phonenumbers", "phonenumbers/#" })
@Root(strict = false)
public class SCPhoneData extends SCBaseData<Long> {

	public static final String	 ENTITY = "phonenumber";
	public static final String	 ENTITY_PL = "phonenumbers";

	public static final String	 NUMBER_TYPE = "number_type";
	public static final String	 NUMBER = "number";
	public static final String	 USER_ID = "userid";
	public static final String	 EXTRA_ID = "extraid";

	@DatabaseField(columnName = "_id", generatedId = true)
	private Long				 _id;
    
	@DatabaseField(columnName = NUMBER_TYPE, canBeNull = true)
	@Attribute(name = "numberType", required = false)
	private String				 _numberType;

	@DatabaseField(columnName = NUMBER, canBeNull = true, index = true)
	@Text(required = false)
	private String				 _number;

	// Auto-refresh is off: a loaded row gives a friend object holding only its _id.
	@DatabaseField(columnName = USER_ID, canBeNull = true, foreignAutoRefresh = false, foreign = true, index = true, foreignColumnName = "_id")
	private SCFriendData	     _user;

	// The constructors set at most one of _user and _userExtra, depending on the owner's type.
	@DatabaseField(columnName = EXTRA_ID, canBeNull = true, foreignAutoRefresh = false, foreign = true, index = true, foreignColumnName = "_id")
	private SCFriendExtraData	_userExtra;

	private final PhoneManager   _manager = new PhoneManager(this);

	public SCPhoneData() {
	}

	/**
	 * Create new SCPhone Pojo.
	 * 
	 * @param phoneNumber
	 * @param numberType
	 * @param user
	 */
	public SCPhoneData(String phoneNumber, SCPhoneNumberType numberType, IBaseFriendData user) {
		// Stores the enum's toString text as the type, so a null numberType throws a
		// NullPointerException here.
		this(phoneNumber, numberType.toString(), user);
	}

	/**
	 * Create new SCPhoneData
	 * 
	 * @param phoneNumber
	 * @param numberType
	 * @param user
	 */
	public SCPhoneData(String phoneNumber, String numberType, IBaseFriendData user) {
		setNumber(phoneNumber);
		setNumberType(numberType);
		// A SCFriendData owner goes to _user and a SCFriendExtraData owner to _userExtra; null or
		// any other IBaseFriendData leaves both unset. For example, passing a null user gives a
		// number with no owner.
		if (user instanceof SCFriendData) {
			setUser((SCFriendData) user);
		} else if (user instanceof SCFriendExtraData) {
			setUserExtra((SCFriendExtraData) user);
		}
	}

	public static ObservableDao<SCPhoneData, Long> dao() {
		return DatabaseHelper.getDefaultDao(SCPhoneData.class);
	}

	public PhoneManager getManager() {
		return _manager;
	}

	public String getNumber() {
		return _number;
	}

	public String getNumberType() {
		return _numberType;
	}

	public SCFriendData getUser() {
		return _user;
	}

	public SCFriendExtraData getUserExtra() {
		return _userExtra;
	}

	public void setNumber(String phoneNumber) {
		this._number = phoneNumber;
	}

	public void setNumberType(String numberType) {
		this._numberType = numberType;
	}

	public void setUser(SCFriendData user) {
		this._user = user;
	}


	public void setUserExtra(SCFriendExtraData userExtra) {
		this._userExtra = userExtra;
	}

	@Override
	public String toString() {
		return "Phone [_id=" + _id + ", _numberType=" + _numberType + ", _number=" + _number + ", _user=" + _user + ", _userExtra="
				+ _userExtra + "]";
	}

	@Override
	public Long getId() {
		return _id;
	}

}
