/*
 * Carries the details of an incoming call between components as a Parcelable: a video flag, the
 * caller, the SIP call id and the target. toString gives a readable dump for logs.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SCIncomingCallData implements Parcelable {
	
	public boolean isVideoCall;
	public String callerId;
	public String sipCallId;
	public String to;
	
	
	
	@Override
	public String toString() {
		return "SCIncomingCallData{isVideoCall=" + isVideoCall + ", callerId='" + callerId
				+ "', sipCallId='" + sipCallId + "', to='" + to + "'}";
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flag is stored as a byte, 1 or 0, and the Parcel constructor decodes any nonzero
		// byte as true.
		dest.writeByte(this.isVideoCall ? (byte) 1 : (byte) 0);
		dest.writeString(this.callerId);
		dest.writeString(this.sipCallId);
		dest.writeString(this.to);
	}
	
	public SCIncomingCallData() {
		
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
	 * the other shifts every later value.
	 */
	protected SCIncomingCallData(Parcel in) {
		this.isVideoCall = in.readByte() != 0;
		this.callerId = in.readString();
		this.sipCallId = in.readString();
		this.to = in.readString();
	}

	public static final Parcelable.Creator<SCIncomingCallData> CREATOR = new Parcelable.Creator<SCIncomingCallData>() {
		public SCIncomingCallData createFromParcel(Parcel source) {
			return new SCIncomingCallData(source);
		}

		public SCIncomingCallData[] newArray(int size) {
			return new SCIncomingCallData[size];
		}
	};
}
