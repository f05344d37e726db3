/*
 * Adds to the base broadcast video view holder an accessor for the preview slot.
 */
package com.belmevia.sdk.pub.gui.broadcasting.recording.controller;

import android.view.ViewGroup;

import com.belmevia.sdk.pub.gui.broadcasting.core.IBroadcastVideoBaseViewHolder;

public interface IBroadcastRecordViewHolder extends IBroadcastVideoBaseViewHolder {

	public abstract ViewGroup getItemPreviewSlot();
	
}
