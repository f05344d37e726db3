/*
 * Abstract base for events that commit a selection. Subclasses supply the event type and their own
 * CREATOR. The selection is an id array plus a key string, both kept in the inherited Bundle.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;

public abstract class SCSelectionCommitEvent extends SCBaseControllerEvent {
	public static final String KEY_SELECTION_DATA = "fc_data_selection";
	public static final String KEY_SELECTION_KEY = "fc_data_selection_key";
	
	/**
	 * The key and the ids are always stored together through setSelection, so a newly built event
	 * carries both.
	 */
	public SCSelectionCommitEvent(SCControllerEventType type, String key, String[] ids){
		super(type);
		setSelection(key, ids);
	}
	
	public SCSelectionCommitEvent(Parcel p){
		super(p);
		// Sets a class loader on the restored Bundle before any of its values are read.
		getData().setClassLoader(SCListModus.class.getClassLoader());
	}
	
	public String getKey(){
		return getData().getString(KEY_SELECTION_KEY);
	}
	
	public String[] getSelection(){
		return getData().getStringArray(KEY_SELECTION_DATA);
	}


	/**
	 * The array goes in through putSerializable but is read with getStringArray; a String[]
	 * satisfies both.
	 */
	public void setSelection(String key, String[] selection){
		getData().putString(KEY_SELECTION_KEY, key);
		getData().putSerializable(KEY_SELECTION_DATA, selection);
	}	
	
	
}
