package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.util.Dimension;

/**
 * The size of the camera preview changed.
 */
public class SCCamPreviewSizeChangedEvent extends SCSingleValueEvent<Dimension> {
	public SCCamPreviewSizeChangedEvent(Dimension value) {
		super(value);
	}
}
