/*
 * Holds an invitation to a contact, identified by first name, last name and email with an optional
 * message. It is exposed both as an IInvitation Binder stub and as a Parcelable. Display names
 * fall back from the joined first and last name to the email, and that name also decides the order
 * in compareTo. toXml builds a CMDInvite element by hand, leaving out null or empty fields and
 * HTML-escaping each value.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.util.device.StringUtil2;

public class SCInvitation extends IInvitation.Stub implements Comparable<SCInvitation>, Parcelable {

	private final String _firstName;
	private final String _lastName;
	private final String _email;
	/**
	 * The message is the only mutable field; the identifying fields are fixed at construction.
	 */
	private String _message;
		
	public SCInvitation(String firstName, String lastName, String email) {
		this(firstName, lastName, email, null);	
	}

	public String getEmail() {
		return _email;
	}
	
	public String getFirstName() {
		return _firstName;
	}
	
	public String getLastName() {
		return _lastName;
	}
	
	public String getMessage() {
		return _message;
	}
	
	/**
	 * Nulls become empty strings before joining, and trim then removes the separator space when a
	 * part is missing. First "Ann" with a null last name gives "Ann"; both names null with email
	 * "a@b" gives "a@b"; all three null gives "".
	 */
	public String getName() {
		String name = StringUtil2.nullToEmpty(getFirstName()) + " " + StringUtil2.nullToEmpty(getLastName());
		name = name.trim();
		if(StringUtil2.isEmpty(name)) {
			name = StringUtil2.nullToEmpty(getEmail());
		}
		return name;
	}
	
	/**
	 * Computes the same value as getName in the same way; compareTo sorts by this.
	 */
	public String getNameOrEmail() {
		String name = StringUtil2.nullToEmpty(getFirstName()) + " " + StringUtil2.nullToEmpty(getLastName());
		name = name.trim();
		if(StringUtil2.isEmpty(name)) {
			name = StringUtil2.nullToEmpty(getEmail());
		}
		return name;
	}
	
	
	public void setMessage(String message) {
		_message = message;
	}
	
	
	public String toXml() {
		String xml = "<CMDInvite>";
		if(_firstName != null && !_firstName.equals("")) {
			xml += "<Firstname>" + TextUtils.htmlEncode(_firstName) + "</Firstname>";
		}
		if(_lastName != null && !_lastName.equals("")) {
			xml += "<Lastname>";
			xml += TextUtils.htmlEncode(_lastName);
			xml += "</Lastname>";
		}
		if(_email != null && !_email.equals("")) {
			xml += "<EMail>";
			xml += TextUtils.htmlEncode(_email);
			xml += "</EMail>";
		}
		// The message goes into a Comment element; a null or empty message leaves that element
		// out.
		if(_message != null && !_message.equals("")) {
			xml += "<Comment>";
			xml += TextUtils.htmlEncode(_message);
			xml += "</Comment>";
		}
		xml += "</CMDInvite>";
		return xml;
	}

	public SCInvitation(String firstName, String lastName, String email, String message) {
		_firstName = firstName;
		_lastName = lastName;
		_email = email;
		_message = message;
	}

	@Override
	public int compareTo(SCInvitation another) {
		return getNameOrEmail().compareTo(another.getNameOrEmail());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_firstName);
		dest.writeString(_lastName);
		dest.writeString(_email);
		dest.writeString(_message);
	}

	protected SCInvitation(Parcel in) {
		_firstName = in.readString();
		_lastName = in.readString();
		_email = in.readString();
		_message = in.readString();
	}

	public static final Parcelable.Creator<SCInvitation> CREATOR = new Parcelable.Creator<SCInvitation>() {
		public SCInvitation createFromParcel(Parcel source) {
			return new SCInvitation(source);
		}

		public SCInvitation[] newArray(int size) {
			return new SCInvitation[size];
		}
	};
}
