/*
 * Event of type Finish with no fields of its own; it can be written to a Parcel and read back.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SCFinishEvent extends SCBaseControllerEvent {
	public SCFinishEvent() {
		super(SCControllerEventType.Finish);
	}

	public SCFinishEvent(Parcel p) {
		super(p);
	}

	/**
	 * Android looks up this static CREATOR to rebuild the event from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<SCFinishEvent> CREATOR = new Parcelable.Creator<SCFinishEvent>() {
		@Override
		public SCFinishEvent createFromParcel(Parcel in) {
			return new SCFinishEvent(in);
		}

		@Override
		public SCFinishEvent[] newArray(int size) {
			return new SCFinishEvent[size];
		}
	};
}
