/*
 * Looks up the record screen's preview slot and slot container through the view description and
 * hands them to the controller. It uses two indices taken from a shared counter when the class
 * loads.
 */
package com.belmevia.sdk.pub.gui.broadcasting.recording.controller;

import android.view.View;
import android.view.ViewGroup;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastRecordViewHolder 
extends SCBaseViewHolder 
implements IBroadcastRecordViewHolder {

	/**
	 * Each index is assigned once when the class initializes, in declaration order.
	 */
	public final static int VD_SLOT_PREVIEW			= nextVdIndex();	
	public final static int VD_CONTAINER_SLOT_LAYOUT= nextVdIndex();	

	
	private final ViewGroup _previewSlot;
	private final ViewGroup _containerSlotLayout;
	
	public SCBroadcastRecordViewHolder(View v, SCViewDescription vd) {
		super(vd);
		
		// Both views are cast to ViewGroup, so a mapped view of another type fails here with
		// ClassCastException.
		_previewSlot 			= (ViewGroup)vd.getView(v, VD_SLOT_PREVIEW);
		_containerSlotLayout	= (ViewGroup)vd.getView(v, VD_CONTAINER_SLOT_LAYOUT);

	}

	@Override
	public ViewGroup getItemContainerSlotLayout() {
		return _containerSlotLayout;
	}

	@Override
	public ViewGroup getItemPreviewSlot() {
		return _previewSlot;
	}
	
}
