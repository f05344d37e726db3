/*
 * Adds a user id to the base notification and resolves it to a display name through the SDK
 * contact resolver. When parceling, the uid is written after the base type and source fields and
 * read back in the same position.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.core.C2CallSdk;

public abstract class SCBaseFriendNotification extends SCBaseNotification {
	private String			_uid;
	
	public SCBaseFriendNotification() {
		this(null, SCEventSource.UNSPECIFIED);
	}

	public SCBaseFriendNotification(NotificationType type, SCEventSource source) {
		this(type, null, source);
	}
	
	public SCBaseFriendNotification(NotificationType type, String uid, SCEventSource source) {
		super(type, source);
		
		_uid = uid;
	}
	/**
	 * For a null or empty uid this returns null without calling the resolver. Otherwise it asks
	 * the contact resolver for the name with its flag set to true.
	 */
	public String getDisplayName() {
		return StringExtra.isNullOrEmpty(_uid) 
				? null
				: C2CallSdk.contactResolver().getDisplayNameByUserid(_uid, true);
	}

	public String getUid() {
		return _uid;
	}

	public void setUid(String uid) {
		_uid = uid;
	} 
	
	@Override
	public String toString() {
		return getClass().getName() + "{" +
				"_uid='" + _uid + '\'' +
				"} " + super.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters. readFromParcel restores the base fields first and then the uid, so the
		// write and read sequences must stay in step.
		super.writeToParcel(dest, flags);
		dest.writeString(getUid());
	}

	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		setUid(in.readString());
	}
}
