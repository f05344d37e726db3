/*
 * Event saying whether user input is now valid. The flag is kept under KEY_IS_VALID in the
 * inherited Bundle, and CREATOR rebuilds the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SCInputValidityChangedEvent extends SCBaseControllerEvent {
	public static final String KEY_IS_VALID = "fc_data_is_valid";

	public SCInputValidityChangedEvent(boolean valid) {
		super(SCControllerEventType.InputValidityChanged);
		setValid(valid);
	}
	
	/**
	 * No setter is called here; the flag comes back inside the Bundle that the base constructor
	 * restores.
	 */
	public SCInputValidityChangedEvent(Parcel p){
		super(p);
	}
	
	/**
	 * If the key is missing, the result is false, because that is Bundle's default for getBoolean.
	 */
	public boolean isValid(){
		return getData().getBoolean(KEY_IS_VALID);
	}

	public void setValid(boolean val){
		getData().putBoolean(KEY_IS_VALID, val);
	}
	
	
	public static final Parcelable.Creator<SCInputValidityChangedEvent> CREATOR = new Parcelable.Creator<SCInputValidityChangedEvent>()
	{
		@Override
		public SCInputValidityChangedEvent createFromParcel(Parcel in){
			return new SCInputValidityChangedEvent(in);
		};
		
		@Override
		public SCInputValidityChangedEvent[] newArray(int size){
			return new SCInputValidityChangedEvent[size];
		}
	};


}
