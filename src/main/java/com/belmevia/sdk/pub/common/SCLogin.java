/*
 * Pairs a username and a password so they can be passed as a Parcelable; both strings are written
 * and read back in the same fixed order.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SCLogin implements Parcelable {

	public String username;
	public String password;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.username);
		dest.writeString(this.password);
	}

	public SCLogin(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Private, so instances rebuilt from a Parcel come only through CREATOR.
	 */
	private SCLogin(Parcel in) {
		this.username = in.readString();
		this.password = in.readString();
	}

	public static final Parcelable.Creator<SCLogin> CREATOR = new Parcelable.Creator<SCLogin>() {
		public SCLogin createFromParcel(Parcel source) {
			return new SCLogin(source);
		}

		public SCLogin[] newArray(int size) {
			return new SCLogin[size];
		}
	};
	
}
