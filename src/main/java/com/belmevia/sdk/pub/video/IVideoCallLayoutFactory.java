package com.belmevia.sdk.pub.video;

import java.util.ArrayList;

/**
 * Supplies the slot rectangles of a video call as GL vertex coordinates (four xyz corners each).
 */
public interface IVideoCallLayoutFactory {
	ArrayList<float[]> getLayoutForGroup(int slotCount, boolean groupMode);
}
