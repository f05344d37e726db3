/*
 * Event asking for a contact's detail view. It carries a contact id string and an integer contact
 * type, both stored in the inherited Bundle by the constructor. CREATOR rebuilds the event from a
 * Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SCOpenContactDetailEvent extends SCBaseControllerEvent {
	
	public static final String KEY_CONTACT_ID = "fc_data_contact_id";
	public static final String KEY_CONTACT_TYPE = "fc_data_contact_type";
	
	
	public SCOpenContactDetailEvent(String contactId, int contactType ) {
		super(SCControllerEventType.OpenContactDetail);
		setContactId(contactId);
		setContactType(contactType);
	}
	
	public SCOpenContactDetailEvent(Parcel p){
		super(p);
	}
	
	/**
	 * Returns 0 when no type is present, which is Bundle's default for getInt, so 0 cannot be told
	 * apart from a missing value.
	 */
	public int getContactType(){
		return getData().getInt(KEY_CONTACT_TYPE);
	}
	
	/**
	 * Reads the same key that setContactId writes.
	 */
	public String getId(){
		return getData().getString(KEY_CONTACT_ID);
	}
	
	public void setContactId(String id){
		getData().putString(KEY_CONTACT_ID, id);
	}
	public void setContactType(int type){
		getData().putInt(KEY_CONTACT_TYPE, type);
	}
	
	public static final Parcelable.Creator<SCOpenContactDetailEvent> CREATOR = new Parcelable.Creator<SCOpenContactDetailEvent>()
	{
		@Override
		public SCOpenContactDetailEvent createFromParcel(Parcel in){
			return new SCOpenContactDetailEvent(in);
		};
		
		@Override
		public SCOpenContactDetailEvent[] newArray(int size){
			return new SCOpenContactDetailEvent[size];
		}
	};


}
