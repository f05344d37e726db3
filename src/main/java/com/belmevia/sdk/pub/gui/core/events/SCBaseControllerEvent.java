/*
 * Base for controller events that can cross component boundaries as a Parcelable. It carries a
 * fixed event type and a Bundle of payload values. Subclasses store their fields in that Bundle
 * through typed getters and setters, so the shared writeToParcel and Parcel constructor handle
 * every subclass.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class SCBaseControllerEvent implements Parcelable {
	public static final String KEY_MEDITOR_EVENT = "fc_extra_data_controller_event";
	private final SCControllerEventType _type; 
	/**
	 * Starts empty for new events, and the Parcel constructor replaces it with the Bundle it reads
	 * back.
	 */
	private Bundle _data = new Bundle();

    public SCBaseControllerEvent(SCControllerEventType type){
		this._type = type;
	}
	
	/**
	 * Reads the type first and then the Bundle, the same order writeToParcel writes them, so the
	 * two must be changed together.
	 */
	public SCBaseControllerEvent(Parcel in){
		this._type = (SCControllerEventType)in.readSerializable();
		_data = in.readBundle();
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(_type);
		dest.writeBundle(_data);
		
	}

	public Bundle getData(){
		return _data;
	}

	public SCControllerEventType getEventType(){
		return _type;
	}

}
