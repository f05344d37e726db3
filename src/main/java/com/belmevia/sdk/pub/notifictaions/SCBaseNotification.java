/*
 * Holds a notification's type and event source and parcels both as enum ordinals, using -1 for
 * null. The subclasses shown call super first when writing and reading, then append their own
 * fields after these two ints.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public abstract class SCBaseNotification implements Parcelable {
	private NotificationType _type;
	private SCEventSource _source;
	
	public SCBaseNotification(NotificationType type, SCEventSource source) {
		_type = type;
		_source = source;
	}	
	
	public SCEventSource getSource() {
		return _source;
	}

	public NotificationType getType() {
		return _type;
	}

	public void setSource(SCEventSource source) {
		this._source = source;
	}
	
	protected void setType(NotificationType type) {
		_type = type;
	}

	@Override
	public String toString() {
		return getClass().getName() + "{" +
				"_source=" + _source +
				", _type=" + _type +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Example: type Message, ordinal 5, with a null source is written as 5 followed by -1.
		dest.writeInt(getType() == null ? -1 : getType().ordinal());
		dest.writeInt(getSource() != null ? getSource().ordinal() : -1);
	}

	/**
	 * Not part of Parcelable itself. The subclasses' parcel constructors call it to restore fields
	 * in the order writeToParcel wrote them, and an ordinal outside the enum's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void readFromParcel(Parcel in) {
		int typeInt = in.readInt();
		setType(typeInt == -1 ? null : NotificationType.values()[typeInt]);

		int sourceInt = in.readInt();
		setSource(sourceInt != -1 ? SCEventSource.values()[sourceInt] : null);
	}
}
