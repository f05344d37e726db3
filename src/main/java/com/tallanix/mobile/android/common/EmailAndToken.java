/*
 * Holds an email address and a token as two mutable strings and lets them travel through Android's
 * Parcel mechanism. writeToParcel and the protected Parcel constructor handle the fields in the
 * same order, email then token. CREATOR rebuilds instances through that constructor. Either field
 * may be null, because Parcel string writes and reads accept null.
 */
package com.tallanix.mobile.android.common;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailAndToken implements Parcelable {

	// attributes
	private String _email;
	private String _token;

	// getter / setter
	public String getEmail() {
		return _email;
	}
	public void setEmail(String email) {
		_email = email;
	}
	public String getToken() {
		return _token;
	}
	public void setToken(String token) {
		_token = token;
	}

	// ctor
	public EmailAndToken() {
		super();
	}
	public EmailAndToken(String email, String token) {
		super();
		_email = email;
		_token = token;
	}

	//----------------------------------------------------------------------
	@Override
	public String toString() {
		return "EmailAndToken{" +
				"_email='" + _email + '\'' +
				", _token='" + _token + '\'' +
				'}';
	}

	//----------------------------------------------------------------------
	// Parcelable implementation
	//----------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_email);
		dest.writeString(_token);
	}
	/**
	 * Reads back in the exact order writeToParcel wrote, so swapping these lines would swap the
	 * email and the token.
	 */
	protected EmailAndToken(Parcel in) {
		_email = in.readString();
		_token = in.readString();
	}

	public static final Creator<EmailAndToken> CREATOR = new Creator<EmailAndToken>() {
		@Override
		public EmailAndToken createFromParcel(Parcel source) {
			return new EmailAndToken(source);
		}
		@Override
		public EmailAndToken[] newArray(int size) {
			return new EmailAndToken[size];
		}
	};

}
