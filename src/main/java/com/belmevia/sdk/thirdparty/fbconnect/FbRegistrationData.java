/*
 * Carries a first name, last name, email and id through a Parcel. Only the id has a getter, and
 * toString shows all four fields.
 */
package com.belmevia.sdk.thirdparty.fbconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Facebook account data the backend returns for a Facebook login (fb_firstName, fb_lastName,
 * fb_email, fb_id).
 */
public class FbRegistrationData implements Parcelable {
	private final String _firstName;
	private final String _lastName;
	private final String _email;
	private final String _id;

	public FbRegistrationData(String firstName, String lastName, String email, String id) {
		_firstName = firstName;
		_lastName = lastName;
		_email = email;
		_id = id;
	}

	/**
	 * createFromParcel reads the four strings in the order writeToParcel writes them (first name,
	 * last name, email, id). Changing one order without the other swaps fields.
	 */
	public static final Parcelable.Creator<FbRegistrationData> CREATOR = new Parcelable.Creator<FbRegistrationData>() {
		public FbRegistrationData createFromParcel(Parcel in) {
			return new FbRegistrationData(in.readString(), in.readString(), in.readString(), in.readString());
		}

		public FbRegistrationData[] newArray(int size) {
			return new FbRegistrationData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_firstName);
		dest.writeString(_lastName);
		dest.writeString(_email);
		dest.writeString(_id);
	}

	public String getId() {
		return _id;
	}

	@Override
	public String toString() {
		// With first name A, last name B, email e and id 7 this gives FbRegistrationData [A B, e,
		// 7].
		return "FbRegistrationData [" + _firstName + " " + _lastName + ", " + _email + ", " + _id + "]";
	}
}
