/*
 * Holds the data a registration request carries: name, country, e-mail, password, device, MCC,
 * phone number with PIN, and several auth tokens. toXml writes the annotated fields into a
 * CMDRegister element through Simple XML. The Parcelable methods copy a fixed set of fields
 * through an Android Parcel. Before XML output, the security token is recomputed from the e-mail
 * whenever _isTokenDirty is set, and the constructors and setEmail set that flag. The class also
 * extends the RegistrationData AIDL stub, so the same object can be handed over as that interface.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.common.GlobalSecurityToken;
import com.belmevia.sdk.lib.common.aidl.RegistrationData;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class contains all information which is needed for a registration
 */
@Root(name = "CMDRegister", strict = false)
public class SCRegistrationData extends RegistrationData.Stub implements Parcelable {

	/**
	 * Each field maps to the XML element named in its annotation. required = false lets a missing
	 * element leave the field null, and strict = false on the root lets unknown elements be
	 * skipped when reading.
	 */
	@Element(name = "Firstname", required = false)
	private String _firstName;

	@Element(name = "Lastname", required = false)
	private String _lastName;

	@Element(name = "Country", required = false)
	private String _country;

	@Element(name = "EMail", required = false)
	private String _email;

	@Element(name = "Password", required = false)
	private String _password;

	@Element(name = "DeviceId", required = false)
	private String _deviceId;

	@Element(name = "MCC", required = false)
	private String _mcc;

	@Element(name = "fbId", required = false)
	private String _fbId;

	/**
	 * No setter writes this field. updateToken fills it from the e-mail when toXml runs with the
	 * dirty flag set, or the Parcel constructor reads it back.
	 */
	@Element(name = "Token", required = false)
	private String _securityToken;

	@Element(name = "OwnNumber", required = false)
	private String _phoneNumber;

	@Element(name = "NumberPIN", required = false)
	private String _numberPin;

	@Element(name = "DigitsOAuth", required = false)
	private String _digitsAuthToken;

	@Element(name = "DigitsProvider", required = false)
	private String _digitsProvider;

	@Element(name = "GoogleAuthToken", required = false)
	private String _googleAuthToken;

	@Element(name = "Campaign", required = false)
	private String _campaign;

	@Element(name = "IProovToken", required = false)
	private String _iproovToken;

	@Element(name = "IProovUsername", required = false)
	private String _iproovUser;

	@Element(name = "UnlockCode", required = false)
	private String _unlockCode;


	
	/**
	 * Starts true so the first toXml call computes a token, and setEmail sets it again because the
	 * token is derived from the e-mail. No code here sets it to false, so each toXml call
	 * recomputes the token unless a parcel delivered false.
	 */
	private boolean _isTokenDirty = true;
	
	
	/**
	 * No-argument constructor, which the Simple XML reader can use to build an instance before
	 * filling its fields.
	 */
	public SCRegistrationData() {
		super();
	}

	public SCRegistrationData(String firstName, String lastName,
			String country, String email, String password, String deviceId) {
		// Delegates to the full constructor with a null fbId.
		this(firstName, lastName, country, email, password, deviceId, null);
	}
	
	public SCRegistrationData(String firstName, String lastName,
			String country, String email, String password, String deviceId, String fbId) {
		super();
		_isTokenDirty = true;
		_firstName = firstName;
		_lastName = lastName;
		_country = country;
		_email = email;
		_password = password;
		_deviceId = deviceId;
		_fbId = fbId;
	}

	/**
	 * Replaces _securityToken with the value GlobalSecurityToken returns for the current e-mail.
	 * It is called only from toXml.
	 */
	private void updateToken(){
		_securityToken = GlobalSecurityToken.getToken(_email);
	}
	

	/**
	 * @hide
	 */
	public String getCampaign() {
		return _campaign;
	}

	public String getCountry() {
		return _country;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	/**
	 * @hide
	 */
	public String getDigitsAuthToken() {
		return _digitsAuthToken;
	}

	/**
	 * @hide
	 */
	public String getDigitsProvider() {
		return _digitsProvider;
	}

	public String getEmail() {
		return _email;
	}

	public String getFbId() {
		return _fbId;
	}

	public String getFirstName() {
		return _firstName;
	}

	/**
	 * @hide
	 */
	public String getGoogleAuthToken() {
		return _googleAuthToken;
	}


	/**
	 * @hide
	 */
	public String getIproovToken() {
		return _iproovToken;
	}

	/**
	 * @hide
	 */
	public String getIproovUser() {
		return _iproovUser;
	}

	public String getLastName() {
		return _lastName;
	}

	public String getMcc() {
		return _mcc;
	}

	public String getNumberPIN() {
		return _numberPin;
	}

	public String getPassword() {
		return _password;
	}

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	/**
	 * @hide
	 */
	public String getUnlockCode() {
		return _unlockCode;
	}

	/**
	 * True only when StringUtil2.anyEmpty finds neither _phoneNumber nor _numberPin empty, so a
	 * phone number without a PIN does not count.
	 */
	public boolean isNumberRegistration(){
		return !StringUtil2.anyEmpty(_phoneNumber, _numberPin);
	}

	/**
	 * @hide
	 */
	public void setCampaign(String campaign) {
		this._campaign = campaign;
	}

	public void setCountry(String country) {
		this._country = country;
	}

	public void setDeviceId(String deviceId) {
		this._deviceId = deviceId;
	}

	/**
	 * @hide
	 */
	public void setDigitsAuthToken(String digitsAuthToken) {
		this._digitsAuthToken = digitsAuthToken;
	}

	/**
	 * @hide
	 */
	public void setDigitsProvider(String digitsProvider) {
		this._digitsProvider = digitsProvider;
	}

	/**
	 * Marks the token dirty because the token is computed from the e-mail. Changing any other
	 * field leaves the flag as it is.
	 */
	public void setEmail(String _email) {
		this._isTokenDirty = true;
		this._email = _email;
	}

	public void setFbId(String fbId) {
		this._fbId = fbId;
	}

	public void setFirstName(String _firstName) {
		this._firstName = _firstName;
	}

	/**
	 * @hide
	 */
	public void setGoogleAuthToken(String googleAuthToken) {
		this._googleAuthToken = googleAuthToken;
	}

	/**
	 * @hide
	 */
	public void setIproovToken(String iproovToken) {
		this._iproovToken = iproovToken;
	}

	/**
	 * @hide
	 */
	public void setIproovUser(String iproovUser) {
		this._iproovUser = iproovUser;
	}


	public void setLastName(String _lastName) {
		this._lastName = _lastName;
	}

	public void setMcc(String mcc) {
		this._mcc = mcc;
	}

	public void setNumberPIN(String numberPIN) {
		this._numberPin = numberPIN;
	}

	public void setPassword(String _password) {
		this._password = _password;
	}

	public void setPhoneNumber(String _phoneNumber) {
		this._phoneNumber = _phoneNumber;
	}

	/**
	 * @hide
	 */
	public void setUnlockCode(String _unlockCode) {
		this._unlockCode = _unlockCode;
	}

	@Override
	public String toString() {
		// The password and security token appear only as null or '***', so their values never show
		// in this string. The other listed fields are printed as stored.
		return "SCRegistrationData{" +
				"_firstName='" + _firstName + '\'' +
				", _lastName='" + _lastName + '\'' +
				", _country='" + _country + '\'' +
				", _email='" + _email + '\'' +
				", _phoneNumber='" + _phoneNumber + '\'' +
				", _password=" + (_password == null ? "null" : "'***'") +
				", _deviceId='" + _deviceId + '\'' +
				", _mcc='" + _mcc + '\'' +
				", _fbId='" + _fbId + '\'' +
				", _securityToken=" + (_securityToken == null ? "null" : "'***'") +
				", _numberPin='" + _numberPin + '\'' +
				", _isTokenDirty=" + _isTokenDirty +
				", _campaign=" + _campaign +
				"} " + super.toString();
	}

	/**
	 * Refreshes the token first when the flag is set, then lets Xml.write serialize this object
	 * according to the field annotations.
	 */
	public String toXml(){
		if(_isTokenDirty)
			updateToken();
		
		return Xml.write(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format: the Parcel constructor reads the same fields in
		// exactly this order, so any field added, removed or moved here must be matched there. The
		// dirty flag travels as a single byte, 1 for true.
		dest.writeString(_firstName);
		dest.writeString(_lastName);
		dest.writeString(_country);
		dest.writeString(_email);
		dest.writeString(_password);
		dest.writeString(_deviceId);
		dest.writeString(_mcc);
		dest.writeString(_fbId);
		dest.writeString(_securityToken);
		dest.writeString(_phoneNumber);
		dest.writeString(_numberPin);
		dest.writeByte((byte) (_isTokenDirty ? 1 : 0));
		dest.writeString(_campaign);
	}

	public static final Parcelable.Creator<SCRegistrationData> CREATOR = new Parcelable.Creator<SCRegistrationData>() {

		@Override
		public SCRegistrationData createFromParcel(Parcel source) {
			return new SCRegistrationData(source);
		}

		@Override
		public SCRegistrationData[] newArray(int size) {
			return new SCRegistrationData[size];
		}
	};

	/**
	 * Used by CREATOR. Each read must line up with the matching write in writeToParcel, or the
	 * values shift into the wrong fields.
	 */
	protected SCRegistrationData(Parcel in) {
		_isTokenDirty = true;
		_firstName = in.readString();
		_lastName = in.readString();
		_country = in.readString();
		_email = in.readString();
		_password = in.readString();
		_deviceId = in.readString();
		_mcc = in.readString();
		_fbId = in.readString();
		_securityToken = in.readString();
		_phoneNumber = in.readString();
		_numberPin = in.readString();
		// Any non-zero byte counts as true. This replaces the default assigned at the top of the
		// constructor.
		_isTokenDirty = in.readByte() == 0 ? false : true;
		_campaign = in.readString();
	}

}
