/*
 * Event asking for a board to be opened for one user. The user id is kept as a string in the
 * inherited Bundle, and CREATOR rebuilds the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SCOpenBoardEvent extends SCBaseControllerEvent {
	public static final String KEY_USERID = "fc_data_userid";
	
	
	public SCOpenBoardEvent(String userId) {
		super(SCControllerEventType.OpenBoard);
		setUserid(userId);
	}
	
	public SCOpenBoardEvent(Parcel p){
		super(p);
	}
	
	
	/**
	 * Returns null when no user id was stored, for example after constructing with null.
	 */
	public String getUserid(){
		return getData().getString(KEY_USERID);
	}
	
	public void setUserid(String userid){
		getData().putString(KEY_USERID, userid);
	}
		

	public static final Parcelable.Creator<SCOpenBoardEvent> CREATOR = new Parcelable.Creator<SCOpenBoardEvent>()
	{
		@Override
		public SCOpenBoardEvent createFromParcel(Parcel in){
			return new SCOpenBoardEvent(in);
		};
		
		@Override
		public SCOpenBoardEvent[] newArray(int size){
			return new SCOpenBoardEvent[size];
		}
	};


}
