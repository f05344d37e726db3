/*
 * Event reporting a new list mode. The SCListModus value is stored in the inherited Bundle as a
 * Serializable and read back with a cast, and CREATOR rebuilds the event from a Parcel.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;

public class SCListModusChangedEvent extends SCBaseControllerEvent {
	public static final String KEY_MODUS = "fc_data_modus";

	public SCListModusChangedEvent(SCListModus modus) {
		super(SCControllerEventType.ListModusChanged);
		setModus(modus);
	}
	
	public SCListModusChangedEvent(Parcel p){
		super(p);
		// Gives the restored Bundle the class loader that knows SCListModus. Bundles unparcel
		// their contents lazily, so the stored value can only be turned back into that type with
		// the right loader.
		getData().setClassLoader(SCListModus.class.getClassLoader());
	}
	
	/**
	 * Returns null if no mode was stored, for example when a null mode was passed to the
	 * constructor.
	 */
	public SCListModus getModus(){
		return (SCListModus)getData().getSerializable(KEY_MODUS);
	}

	public void setModus(SCListModus modus){
		getData().putSerializable(KEY_MODUS, modus);
	}	
	
	
	public static final Parcelable.Creator<SCListModusChangedEvent> CREATOR = new Parcelable.Creator<SCListModusChangedEvent>()
	{
		@Override
		public SCListModusChangedEvent createFromParcel(Parcel in){
			return new SCListModusChangedEvent(in);
		};
		
		@Override
		public SCListModusChangedEvent[] newArray(int size){
			return new SCListModusChangedEvent[size];
		}
	};


}
