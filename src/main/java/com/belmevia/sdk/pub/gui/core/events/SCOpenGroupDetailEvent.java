/*
 * Event asking for a friend group's detail view. The SCFriendGroup is stored as a Parcelable in
 * the inherited Bundle and cast back on read. CREATOR rebuilds the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.common.SCFriendGroup;

public class SCOpenGroupDetailEvent extends SCBaseControllerEvent {
	public static final String KEY_GROUP = "fc_data_groups";
	
	
	public SCOpenGroupDetailEvent(SCFriendGroup group) {
		super(SCControllerEventType.OpenGroupDetail);
		setGroup(group);
	}
	
	public SCOpenGroupDetailEvent(Parcel p){
		super(p);
	}
	
	
	/**
	 * Returns null when no group was stored.
	 */
	public SCFriendGroup getGroup(){
		return (SCFriendGroup)getData().getParcelable(KEY_GROUP);
	}
	
	public void setGroup(SCFriendGroup group){
		getData().putParcelable(KEY_GROUP, group);
	}
		

	public static final Parcelable.Creator<SCOpenGroupDetailEvent> CREATOR = new Parcelable.Creator<SCOpenGroupDetailEvent>()
	{
		@Override
		public SCOpenGroupDetailEvent createFromParcel(Parcel in){
			return new SCOpenGroupDetailEvent(in);
		};
		
		@Override
		public SCOpenGroupDetailEvent[] newArray(int size){
			return new SCOpenGroupDetailEvent[size];
		}
	};


}
