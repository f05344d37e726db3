/*
 * A friend notification fixed to the MissedCall type with no fields of its own, so its parcel
 * holds only the base type, source and uid.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCMissedCallNotification extends SCBaseFriendNotification {
	
	protected SCMissedCallNotification() {
		this(null, SCEventSource.UNSPECIFIED);
	}
	
	public SCMissedCallNotification(String uid, SCEventSource source) {
		super(NotificationType.MissedCall, uid, source);
	}

	/**
	 * The implicit no-arg super constructor runs first. The type, source and uid are then
	 * overwritten from the parcel in the order writeToParcel wrote them.
	 */
	protected SCMissedCallNotification(Parcel in) {
		super.readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Creator<SCMissedCallNotification> CREATOR = new Creator<SCMissedCallNotification>() {
		@Override
		public SCMissedCallNotification createFromParcel(Parcel in) {
			return new SCMissedCallNotification(in);
		}

		@Override
		public SCMissedCallNotification[] newArray(int size) {
			return new SCMissedCallNotification[size];
		}
	};
}
