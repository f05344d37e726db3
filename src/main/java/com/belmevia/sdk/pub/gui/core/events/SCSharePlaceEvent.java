/*
 * Event asking to share a place. The SimplePlace is stored as a Parcelable in the inherited
 * Bundle, and CREATOR rebuilds the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.richmessage.places.SimplePlace;

public class SCSharePlaceEvent extends SCBaseControllerEvent {
	public static final String KEY_PLACE = "fc_data_place";

	public SCSharePlaceEvent(SimplePlace place) {
		super(SCControllerEventType.SharePlace);
		setLocation(place);
	}
	
	public SCSharePlaceEvent(Parcel p){
		super(p);
		// Sets SimplePlace's class loader on the restored Bundle so the lazily unparcelled value
		// can be rebuilt as that type.
		getData().setClassLoader(SimplePlace.class.getClassLoader());
	}
		
	/**
	 * Despite the name, this returns the stored SimplePlace, or null if none was set.
	 */
	public SimplePlace getLocation(){
		return (SimplePlace)getData().getParcelable(KEY_PLACE);
	}
	public void setLocation(SimplePlace place){
		getData().putParcelable(KEY_PLACE, place);
	}
	

	public static final Parcelable.Creator<SCSharePlaceEvent> CREATOR = new Parcelable.Creator<SCSharePlaceEvent>()
	{
		@Override
		public SCSharePlaceEvent createFromParcel(Parcel in){
			return new SCSharePlaceEvent(in);
		};
		
		@Override
		public SCSharePlaceEvent[] newArray(int size){
			return new SCSharePlaceEvent[size];
		}
	};


}
