/*
 * Call-forwarding setting made of an on/off flag and a target, passed between components as a
 * Parcelable. The enabled flag alone does not make forwarding effective; isEnabled also requires a
 * non-empty target.
 */
package com.belmevia.sdk.pub.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.util.device.StringUtil2;

public class SCCallForward implements Parcelable {

	private boolean _enableForward;
	
	private String _forwardTo;

	public boolean isEnableForward() {
		return _enableForward;
	}
	
	/**
	 * Unlike isEnableForward, this returns true only when the flag is set and the target is not
	 * empty.
	 */
	public boolean isEnabled() {
		return _enableForward && !StringUtil2.isEmpty(_forwardTo);
	}

	public void setEnableForward(boolean enableForward) {
		this._enableForward = enableForward;
	}

	public String getForwardTo() {
		return _forwardTo;
	}

	public void setForwardTo(String forwardTo) {
		this._forwardTo = forwardTo;
	}

	@Override
	public String toString() {
		return "CallForward [_enableForward=" + _enableForward + ", _forwardTo=" + _forwardTo + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the flag as an int and then the target; the Parcel constructor reads them in the
		// same order.
		dest.writeInt(_enableForward ? 1 : 0);
		dest.writeString(_forwardTo);
	}
	
	public SCCallForward() {}
	
	/**
	 * Copies both fields; the target string is shared.
	 */
	public SCCallForward(SCCallForward other) {
		this._enableForward = other._enableForward;
		this._forwardTo = other._forwardTo;
	}
	
	public SCCallForward(boolean enabled, String forwardTo) {
		setEnableForward(enabled);
		setForwardTo(forwardTo);
	}
	
	public SCCallForward(Parcel in) {
		this._enableForward = in.readInt() != 0;
		this._forwardTo = in.readString();
	}
	
	public static final Parcelable.Creator<SCCallForward> CREATOR = new Parcelable.Creator<SCCallForward>()
	{
		public SCCallForward createFromParcel(Parcel source)
		{
			return new SCCallForward(source);
		}

		public SCCallForward[] newArray(int size)
		{
			return new SCCallForward[size];
		}

	};

}
