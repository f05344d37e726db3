/*
 * Event asking to share a location. From a LocationAndPlaces it keeps the Location and the first
 * Address as Parcelables in the inherited Bundle. A null argument stores neither value, so both
 * getters then return null. CREATOR rebuilds the event from a Parcel, and toString prints both
 * values.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.richmessage.places.LocationAndPlaces;

public class SCShareLocationEvent extends SCBaseControllerEvent {
	public static final String KEY_ADDRESS = "fc_data_address";
	public static final String KEY_LOCATION = "fc_data_location";

	/**
	 * Both setters return early on null input, so a null argument gives an event with no payload
	 * instead of an exception.
	 */
	public SCShareLocationEvent(LocationAndPlaces locAndPlace) {
		super(SCControllerEventType.ShareLocation);
		setLocation(locAndPlace);
		setAddress(locAndPlace);
	}
	
	public SCShareLocationEvent(Parcel p){
		super(p);
	}
	
	
	/**
	 * Only the first address in the list is stored. An empty list leaves KEY_ADDRESS unset, so
	 * getAddress then returns null.
	 */
	private void setAddress(LocationAndPlaces LocationAndPlaces){
		if(LocationAndPlaces == null || LocationAndPlaces.addresses.isEmpty()) return;
		
		getData().putParcelable(KEY_ADDRESS, LocationAndPlaces.addresses.get(0));		
	}
	
	public Address getAddress(){
		return (Address)getData().getParcelable(KEY_ADDRESS);
	}
		
	public Location getLocation(){
		return (Location)getData().getParcelable(KEY_LOCATION);
	}
	/**
	 * A non-null wrapper with a null location field still writes the key, holding a null value.
	 */
	public void setLocation(LocationAndPlaces locAndPlaces){
		if(locAndPlaces == null) return;
		
		getData().putParcelable(KEY_LOCATION, locAndPlaces.location);
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("SCShareLocationEvent{location=")
		   .append(getLocation())
		   .append(", address=")
		   .append(getAddress())
		   .append("}");

		return buf.toString();
	}

	public static final Parcelable.Creator<SCShareLocationEvent> CREATOR = new Parcelable.Creator<SCShareLocationEvent>()
	{
		@Override
		public SCShareLocationEvent createFromParcel(Parcel in){
			return new SCShareLocationEvent(in);
		};
		
		@Override
		public SCShareLocationEvent[] newArray(int size){
			return new SCShareLocationEvent[size];
		}
	};


}
