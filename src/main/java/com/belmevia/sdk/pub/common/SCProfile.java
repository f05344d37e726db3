/*
 * Holds one user's profile and converts it to and from XML through the Simple XML annotations on
 * its fields, with Xml.read and Xml.write doing the work. Contact fields have plain getters and
 * setters. The four phone numbers share one map keyed by type string. Free-form key/value entries
 * sit in the user-data list, which also carries the public key, the vendor id and extra verified
 * numbers. DID numbers are held twice: didNumbers, filled from XML, backs the SMS checks and
 * getDidExt, while the _didExt map, filled by addDidExt, backs hasDidNumber.
 */
package com.belmevia.sdk.pub.common;

import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.aidl.Profile;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.db.data.SCUserData;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root(name = "C2CallUser", strict = false)
public class SCProfile extends Profile.Stub {

	public SCProfile(String uid) {
		this(uid, new SCParticulars(), new SCCallForward());
	}

	public SCProfile(SCParticulars particulars, SCCallForward callForward) {
		this(null, particulars, callForward);
	}

	public SCProfile(String uid, SCParticulars particulars) {
		this(uid, particulars, new SCCallForward());
	}

	/**
	 * Each phone setter stores its value even when it is null, so the phone map always exists
	 * afterwards. Address parts are copied only when an address is present, and callForward is
	 * stored as given, which may be null.
	 */
	public SCProfile(String uid, SCParticulars particulars,
			SCCallForward callForward) {
		setId(uid);
		setFirstName(particulars.getFirstName());
		setLastName(particulars.getLastName());
		setEmail(particulars.getEmail());
		setPhoneHome(particulars.getPhoneHome());
		setPhoneMobile(particulars.getPhoneMobile());
		setPhoneWork(particulars.getPhoneWork());
		setPhoneOther(particulars.getPhoneOther());

		if (particulars.getAddress() != null) {
			Address address = particulars.getAddress();
			setStreet(address.street);
			setZip(address.zip);
			setCity(address.city);
			setCountry(address.country);
		}

		setCallForward(callForward);

	}
	
	/**
	 * Strings and numbers are assigned directly, while the phone map, the user-data entries, the
	 * call forward and the call-me link are rebuilt through new collections or copy constructors.
	 * The status text and its time stamp, the email hash, didNumbers and _didExt are not carried
	 * over and keep their field defaults.
	 */
	public SCProfile(SCProfile other) {
		
		this._id = other._id;
		this._isFemale =other._isFemale; 
		this._sessionId = other._sessionId;
		this._confirmed = other._confirmed;
		this._ipCountry = other._ipCountry;
		this._credit = other._credit;
		this._currency = other._currency;
		this._isVat = other._isVat;
		this._isOwnNumberVerified = other._isOwnNumberVerified;
		this._ownNumber = other._ownNumber;
		this._didNumber = other._didNumber;
		this._firstname = other._firstname;
		this._lastname = other._lastname;
		this._email = other._email;
		this._street = other._street;
		this._zip = other._zip;
		this._city = other._city;
		this._country = other._country;
		if(other._phoneNumbers != null) {
			this._phoneNumbers = new HashMap<String, String>(other._phoneNumbers);
		}
		if(other._userData != null) {
			this._userData = new ArrayList<SCUserData>();
			for(SCUserData ud : other._userData) {
				this._userData.add(new SCUserData(ud.getKey(), ud.getValue(), ud.isPublic()));
			}
		}
		if(other._callForward != null) {
			this._callForward = new SCCallForward(other._callForward);			
		}
		if(other._callmeLink != null) {
			this._callmeLink = new SCCallMeLink(other._callmeLink);
		}
		this._smallImage = other._smallImage;
		this._largeImage = other._largeImage;
		this.imageModifyDate = other.imageModifyDate;
		this._password = other._password;
		this._modTime = other._modTime;
		
	}

	/**
	 * Returns null when parsing yields nothing or throws; the exception is printed, not
	 * propagated. The raw XML is logged at debug level first.
	 */
	public static SCProfile fromXml(String xml) {
		try {
			Ln.d("fc_tmp", "SCProfile.fromXml() - %s", xml);
			SCProfile profile = Xml.read(SCProfile.class, xml);
			if (profile == null) {
				Ln.w("fc_tmp", "* * * Warning: SCProfile.fromXml() - unable to parse profile xml: %s", xml);
				return null;
			}
			
			// Rewraps any parsed _didExt in a TreeMap so that its keys iterate in ascending order.
			if(profile._didExt != null) {
				profile._didExt = new TreeMap<Integer,String>(profile._didExt);
			}

			return profile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the map on first use, and a second call with the same didnum replaces the earlier
	 * number.
	 */
	public void addDidExt(Integer didnum, String number) {
		if(_didExt == null) {
			_didExt = new TreeMap<Integer, String>();
		}
		_didExt.put(didnum, number);
	}
	
	protected synchronized void ensurePhoneData() {
		if (_phoneNumbers == null) {
			_phoneNumbers = new HashMap<String, String>();
		}
	}
	public SCCallForward getCallForward() {
		return _callForward;
	}

	public SCCallMeLink getCallMeLink() {
		return _callmeLink;
	}

	public String getCity() {
		return _city;
	}

	public String getCountry() {
		return _country;
	}

	public int getCredit() {
		return _credit;
	}

	public String getCurrency() {
		return _currency;
	}
	
	public String getCustomSatus() {
		return _customSatus;
	}
	
	public long getCustomSatusTime() {
		return _customSatusTime;
	}
	
	public Collection<SCDidExt> getDiDNumbers() {
		return this.didNumbers;
	}

	/**
	 * Returns the number of the first entry whose didnum equals index. It reads didNumbers, not
	 * the _didExt map that addDidExt writes.
	 */
	public String getDidExt(int index) {
		if(didNumbers == null) {
			return null;
		}
		for(SCDidExt didnumber : didNumbers) {
			if(didnumber.getDidnum() == index) {
				return didnumber.getNumber();
			}
		}
		return null;
	}

	public String getDidNumber() {
		return _didNumber;
	}
	
	/**
	 * Tries first plus last name, then whichever one is set, then the email if allowed. With
	 * firstname "Ann" and no lastname the result is "Ann". When includeEmail is true the result is
	 * the email, which may itself be null.
	 */
	public String getDisplayName(boolean includeEmail) {
		if (_firstname != null && _lastname != null) {
			return _firstname + " " + _lastname;
		} else if (_firstname != null) {
			return _firstname;
		} else if (_lastname != null) {
			return _lastname;
		} else if (includeEmail) {
			return _email;
		}

		return null;
	}

	public String getEmail() {
		return _email;
	}

	public String getEmailHash() {
		return _emailHash;
	}

	public String getFirstName() {
		return _firstname;
	}

	public String getId() {
		return _id;
	}

	public long getImageModifyDate() {
		return imageModifyDate;
	}

	public String getIpCountry() {
		return _ipCountry;
	}

	public String getLargeImage() {
		return _largeImage;
	}

	public String getLastName() {
		return _lastname;
	}

	public long getModTime() {
		return _modTime;
	}

	public String getOwnNumber() {
		return _ownNumber;
	}

	public String getPassword() {
		return _password;
	}

	/**
	 * Each phone getter reads the map under its type key and returns null while the map has never
	 * been created.
	 */
	public String getPhoneHome() {
		return _phoneNumbers != null ? _phoneNumbers.get(NT_HOME) : null;
	}

	public String getPhoneMobile() {
		return _phoneNumbers != null ? _phoneNumbers.get(NT_MOBILE) : null;
	}

	public String getPhoneOther() {
		return _phoneNumbers != null ? _phoneNumbers.get(NT_OTHER) : null;
	}

	public String getPhoneWork() {
		return _phoneNumbers != null ? _phoneNumbers.get(NT_WORK) : null;
	}

	/**
	 * @return the device public key stored in the user data
	 */
	public String getPublicKeyDevice() {
		return getUserDataValue(USERDATA_PUBLIC_KEY_DEVICE);
	}

	public String getPublicKeyString() {
		return getUserDataValue(USERDATA_PUBLIC_KEY);
	}
	public String getSessionId() {
		return _sessionId;
	}

	public String getSmallImage() {
		return _smallImage;
	}

	public String getStreet() {
		return _street;
	}

	/**
	 * A null or empty key returns null without searching, so entries with empty keys are never
	 * found. Otherwise the first entry with an equal key wins.
	 */
	public SCUserData getUserData(String key) {
		if(_userData == null || StringUtil2.isEmpty(key)) {
			return null;
		}
		for(SCUserData data : _userData) {
			if(key.equals(data.getKey())) {
				return data;
			}
		}
		return null;
	}
	
	public Collection<SCUserData> getUserData() {
		return _userData;
	}
	
	public String getUserDataValue(String key) {
		SCUserData data = getUserData(key);
		return data != null ? data.getValue() : null;
	}
	
	public String getVendorId() {
		return getUserDataValue("C2Vendor");
	}

	/**
	 * The own number goes in at index 0 only when it is non-empty and verified. Then each
	 * user-data key of the form SCOwnNumberExt<n> adds its value at n. SCOwnNumberExt2 lands at 2,
	 * SCOwnNumberExt alone or SCOwnNumberExtX is skipped, and SCOwnNumberExt0 replaces the own
	 * number because it is put later. The TreeMap keeps entries sorted by index.
	 */
	public Map<Integer, String> getVerifiedNumbers() {
		Map<Integer, String> result = new TreeMap<Integer, String>();
		if(!StringUtil2.isEmpty(_ownNumber) && _isOwnNumberVerified) {
			result.put(0, _ownNumber);
		}
		if(_userData == null) {
			return result;
		}
		for(SCUserData data : _userData) {
			String key = data.getKey();
			if(key.startsWith(USERDATA_OWN_NUMBER_EXT) && key.length() > USERDATA_OWN_NUMBER_EXT.length()) {
				int index = StringUtil2.parseIntOrDefault(key.substring(USERDATA_OWN_NUMBER_EXT.length()), -1);
				if(index >= 0) {
					result.put(index, data.getValue());
				}
			}
		}
		return result;
	}
	public String getZip() {
		return _zip;
	}

	/**
	 * True when the main DID number is non-empty or any value in _didExt is non-empty; didNumbers
	 * is not consulted.
	 */
	public boolean hasDidNumber() {
		if(!StringUtil2.isEmpty(getDidNumber())) 
			return true;
		if(_didExt == null) 
			return false; 
		for(String number : _didExt.values()) {
			if(!StringUtil2.isEmpty(number)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isCallMeLinkActive() {
		return _callmeLink != null && _callmeLink.isActive();
	}

	public boolean isConfirmed() {
		return _confirmed;
	}

	/**
	 * Only a stored value equal to "true", ignoring case, counts; a missing entry or any other
	 * text gives false.
	 */
	public boolean isContentAdmin() {
		String value = getUserDataValue("FeaturedContentAdmin");
		if(value == null) {
			return false;
		}
		return "true".equalsIgnoreCase(value);
	}

	/**
	 * @return whether this user is female
	 */
	public boolean isFemale() {
		return _isFemale != null && _isFemale.booleanValue();
	}

	public boolean isOwnNumberVerified() {
		return _isOwnNumberVerified;
	}

	/**
	 * returns whether this user is in principal SMS capable
	 * This = true if there is at least one Did Number whose Sms capability is not disabled
	 */
	public boolean isSMSCapable() {
		if(this.didNumbers == null) {
			return false;
		}
		
		boolean result = false;
		for(SCDidExt didnumber : didNumbers) {
			// The loop does not stop at a match, but result can only change from false to true.
			if(didnumber.getSms() == null || didnumber.getSms().booleanValue()) {
				result = true;
			}
		}
		return result;
	}

	public boolean isVat() {
		return _isVat;
	}

	public void removeDidExt(int index) {
		if(_didExt == null) {
			return;
		}
		_didExt.remove(index);
	}

	/**
	 * Returns the removed entry, or null when the key is empty or no entry matches.
	 */
	public SCUserData removeUserData(String key) {
		if(StringUtil2.isEmpty(key)) {
			return null;
		}
		SCUserData result = getUserData(key);
		if(_userData != null) {
			_userData.remove(result);
		}
		return result;
	}

	public void setCallForward(SCCallForward callForward) {
		this._callForward = callForward;
	}

	public void setCallMeLink(SCCallMeLink callmeLink) {
		this._callmeLink = callmeLink;
	}

	public void setCity(String city) {
		this._city = city;
	}

	public void setConfirmed(boolean confirmed) {
		this._confirmed = confirmed;
	}

	public void setCountry(String country) {
		this._country = country;
	}

	public void setCredit(int credit) {
		this._credit = credit;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	/**
	 * Stamps the current clock time before storing the text, which overwrites any time set through
	 * setCustomSatusTime.
	 */
	public void setCustomSatus(String status) {
		this._customSatusTime = System.currentTimeMillis();
		this._customSatus = status;
	}

	public void setCustomSatusTime(long value) {
		this._customSatusTime = value;
	}
	
	public void setDidNumber(String number) {
		this._didNumber = number;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public void setEmailHash(String emailHash) {
		this._emailHash = emailHash;
	}

	public void setFemale(boolean female) {
		this._isFemale = female;
	}

	public void setFirstName(String firstname) {
		this._firstname = firstname;
	}

	public void setId(String uid) {
		this._id = uid;
	}

	public void setIpCountry(String ipCountry) {
		this._ipCountry = ipCountry;
	}

	/**
	 * Setting either image also sets imageModifyDate to the current time.
	 */
	public void setLargeImage(String largeImage) {
		_largeImage = largeImage;
		imageModifyDate = System.currentTimeMillis();
	}

	public void setLastName(String lastname) {
		this._lastname = lastname;
	}

	public void setModTime(long modTime) {
		_modTime = modTime;
	}

	public void setOwnNumber(String ownNumber) {
		this._ownNumber = ownNumber;
	}

	public void setOwnNumberVerified(boolean ownNumberConfirmed) {
		this._isOwnNumberVerified = ownNumberConfirmed;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public void setPhoneHome(String phone) {
		ensurePhoneData();
		_phoneNumbers.put(NT_HOME, phone);
	}

	public void setPhoneMobile(String phone) {
		ensurePhoneData();
		_phoneNumbers.put(NT_MOBILE, phone);
	}

	public void setPhoneOther(String phone) {
		ensurePhoneData();
		_phoneNumbers.put(NT_OTHER, phone);
	}

	public void setPhoneWork(String phone) {
		ensurePhoneData();
		_phoneNumbers.put(NT_WORK, phone);
	}

	/**
	 * A null key removes both the key entry and the device entry. Otherwise the encoded key is
	 * stored as Base64 without line breaks and marked public. The device id is stored, non-public,
	 * only when it is non-empty, so an empty deviceId leaves any earlier device entry in place.
	 */
	public void setPublicKey(PublicKey key, String deviceId) {
		if(key == null) {
			setUserData(USERDATA_PUBLIC_KEY, null, false);
			setUserData(USERDATA_PUBLIC_KEY_DEVICE, null, false);
			return;
		}
		setUserData(USERDATA_PUBLIC_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP), true);
		if(!StringUtil2.isEmpty(deviceId)) {
			setUserData(USERDATA_PUBLIC_KEY_DEVICE, deviceId, false);	
		}
	}

	public void setSessionId(String sessionId) {
		this._sessionId = sessionId;
	}

	public void setSmallImage(String smallImage) {
		_smallImage = smallImage;
		imageModifyDate = System.currentTimeMillis();
	}

	public void setStreet(String street) {
		this._street = street;
	}

	/**
	 * Updates an entry by key or inserts one: an existing entry gets the new value and flag, or is
	 * removed when value is null, and a missing key with a null value changes nothing. The list is
	 * created even when nothing is added. Because getUserData never matches an empty key, each
	 * call with an empty key and a non-null value appends another entry.
	 */
	public void setUserData(String key, String value, boolean isPublic) {
		if(_userData == null) {
			_userData = new ArrayList<SCUserData>();
		}
		
		SCUserData data = getUserData(key);
		if(data != null) {
			if(value == null) {
				_userData.remove(data);
			} else {
				data.setValue(value);
				data.setPublic(isPublic);
			}
		} else if(value != null){
			data = new SCUserData(key, value, isPublic);
			_userData.add(data);
		}
	}
	
	/**
	 * Replaces the whole list with a copy of the set; a null set makes the ArrayList constructor
	 * throw.
	 */
	public void setUserData(Set<SCUserData> userDataSet) {
		_userData = new ArrayList<SCUserData>(userDataSet);
	}

	public void setVat(boolean isVat) {
		this._isVat = isVat;
	}

	public void setZip(String zip) {
		this._zip = zip;
	}

	/**
	 * Returns whether the destination number is SMS capable based on the first did number matching it
	 */
	public boolean supportsSMS(String mdn) {
		if(didNumbers == null || mdn == null) {
			return false;
		}
		// Only the first entry whose number equals mdn decides, and a missing sms flag on that
		// entry counts as supported.
		for(SCDidExt didnumber : didNumbers) {
			if(mdn.equals(didnumber.getNumber())) {
				if((didnumber.getSms() == null) || (didnumber.getSms().booleanValue())) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "Profile [_id=" + _id + ", _callForward=" + _callForward
				+ ", _callmeLink=" + _callmeLink + ", _password=" + _password
				+ ", _modTime=" + _modTime + ", _didNumber=" + _didNumber
				+ ", didExt=" + _didExt
				+ ", status=" + _customSatus + "]";
	}

	public String toXml() {
		return Xml.write(this);
	}
	
	/**
	 * Builds a new HashMap from didNumbers, mapping didnum to number. It returns null only when
	 * the collection is null; because the field starts as an empty set, an empty map is the usual
	 * result before parsing. If two entries share a didnum, the one iterated last wins.
	 */
	public Map<Integer, String> getDidExt() {
		if(this.didNumbers == null) {
			return null;
		}
		
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		for(SCDidExt didnumber : didNumbers) {
			result.put(didnumber.getDidnum(), didnumber.getNumber());
		}
		return result;
	}

	@SuppressWarnings("unused")
	@Element(name = "Status", required = false)
	private String _customSatus;

	@SuppressWarnings("unused")
	@Element(name = "StatusTStamp", required = false)
	private long _customSatusTime;
	
	@SuppressWarnings("unused")
	@Element(name = "Userid", required = false)
	private String _id;

	/**
	 * Read from the Title element; null means unknown, and isFemale treats it as false.
	 */
	@Element(name = "Title", required = false)
	private Boolean _isFemale;

	/**
	 * This field and the other unannotated ones (_ipCountry, _credit, _currency, _isVat,
	 * _callForward, _callmeLink, _password) carry no Simple XML annotation, so the annotation
	 * mapping neither reads nor writes them.
	 */
	private String _sessionId;

	@Element(name = "confirmed", required = false)
	private boolean _confirmed;

	@SuppressWarnings("unused")
	private String _ipCountry;

	private int _credit;

	@SuppressWarnings("unused")
	private String _currency;

	private boolean _isVat;

	@Element(name = "OwnNumberVerified", required = false)
	private boolean _isOwnNumberVerified;

	@SuppressWarnings("unused")
	@Element(name = "OwnNumber", required = false)
	private String _ownNumber;
	
	@SuppressWarnings("unused")
	@Element(name = "DidNumber", required = false)
	private String _didNumber;
	
	/**
	 * Starts as an empty HashSet and is filled from inline DidNumberExt elements.
	 */
	@SuppressWarnings("unused")
	@ElementList(entry = "DidNumberExt", inline = true, required = false)
	private Collection<SCDidExt> didNumbers = new HashSet<SCDidExt>();

	
	@Element(name = "Firstname", required = false)
	private String _firstname;

	@Element(name = "Name", required = false)
	private String _lastname;

	@Element(name = "EMail", required = false)
	private String _email;

	@Element(name = "Street", required = false)
	private String _street;

	@Element(name = "ZipCode", required = false)
	private String _zip;

	@Element(name = "City", required = false)
	private String _city;

	@Element(name = "Country", required = false)
	private String _country;

	/**
	 * Written as inline Phone elements whose numberType attribute holds the map key, one of the
	 * NT_ constants below.
	 */
	@ElementMap(attribute = true, entry = "Phone", inline = true, key = "numberType", required = false)
	private Map<String, String> _phoneNumbers;

	@Element(name = "EMailHash", required = false)
	private String _emailHash;
	
	@ElementList(entry = "UserData", inline = true, required = false)
	private Collection<SCUserData> _userData;
	
	private SCCallForward _callForward;
	private SCCallMeLink _callmeLink;

	@Element(name = "ImageSmall", required = false)
	private String _smallImage;

	@Element(name = "ImageLarge", required = false)
	private String _largeImage;

	@Element(name = "ImageModifyDate", required = false)
	private long imageModifyDate;


	private String _password;

	/**
	 * Kept as the DBTStamp attribute on the root element rather than as a child element.
	 */
	@Attribute(name = "DBTStamp", required = false)
	private long _modTime;

	/**
	 * Simple XML needs this no-argument constructor to create the object before filling its
	 * fields. It also presets an empty call forward.
	 */
	public SCProfile() {
		_callForward = new SCCallForward();
	}

	/**
	 * The same strings as the SCPhoneNumberType keys, used as keys in _phoneNumbers.
	 */
	private static final String NT_WORK = "NT_WORK";
	private static final String NT_MOBILE = "NT_MOBILE";
	private static final String NT_HOME = "NT_HOME";
	private static final String NT_OTHER = "NT_OTHER";
	private static final String USERDATA_PUBLIC_KEY = "C2_PUBLIC_KEY";
	private static final String USERDATA_PUBLIC_KEY_DEVICE = "C2_PUBLIC_KEY_DEVICE";
	/**
	 * A prefix followed by a numeric index, parsed by getVerifiedNumbers.
	 */
	private static final String USERDATA_OWN_NUMBER_EXT = "SCOwnNumberExt";
	
	/**
	 * Ordered by didnum, written by addDidExt and removeDidExt and read by hasDidNumber.
	 */
	private Map<Integer, String> _didExt;
}
