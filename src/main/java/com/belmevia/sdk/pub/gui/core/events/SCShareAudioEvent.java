/*
 * Event asking to share an audio file, given as a string in the inherited Bundle. CREATOR rebuilds
 * the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SCShareAudioEvent extends SCBaseControllerEvent {
	public static final String KEY_FILE = "fc_data_file";
	
	
	public SCShareAudioEvent(String file) {
		super(SCControllerEventType.ShareAudio);
		setFile(file);
	}
	
	public SCShareAudioEvent(Parcel p){
		super(p);
	}
	
	
	/**
	 * Returns null when no file was stored.
	 */
	public String getFile(){
		return getData().getString(KEY_FILE);
	}
	
	public void setFile(String file){
		getData().putString(KEY_FILE, file);
	}
		

	public static final Parcelable.Creator<SCShareAudioEvent> CREATOR = new Parcelable.Creator<SCShareAudioEvent>()
	{
		@Override
		public SCShareAudioEvent createFromParcel(Parcel in){
			return new SCShareAudioEvent(in);
		};
		
		@Override
		public SCShareAudioEvent[] newArray(int size){
			return new SCShareAudioEvent[size];
		}
	};


}
