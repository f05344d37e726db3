/*
 * Event carrying the id of a picked number as a string in the inherited Bundle. CREATOR rebuilds
 * the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SCNumberPickedEvent extends SCBaseControllerEvent {
	/**
	 * Same string value as SCOpenContactDetailEvent.KEY_CONTACT_ID, so both events store their id
	 * under the same Bundle key.
	 */
	public static final String KEY_ID = "fc_data_contact_id";

	public SCNumberPickedEvent(String id) {
		super(SCControllerEventType.NumberPicked);
		setId(id);
	}
	
	public SCNumberPickedEvent(Parcel p){
		super(p);
	}
	
	
	/**
	 * Returns null when no id was stored.
	 */
	public String getId(){
		return getData().getString(KEY_ID);
	}
	
	public void setId(String id){
		getData().putString(KEY_ID, id);
	}
		

	public static final Parcelable.Creator<SCNumberPickedEvent> CREATOR = new Parcelable.Creator<SCNumberPickedEvent>()
	{
		@Override
		public SCNumberPickedEvent createFromParcel(Parcel in){
			return new SCNumberPickedEvent(in);
		};
		
		@Override
		public SCNumberPickedEvent[] newArray(int size){
			return new SCNumberPickedEvent[size];
		}
	};


}
