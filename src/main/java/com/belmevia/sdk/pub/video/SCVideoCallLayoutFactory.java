package com.belmevia.sdk.pub.video;

import java.util.ArrayList;

/**
 * A default implementation for IVideoCallLayoutFactory: the slots fill a grid of equal cells, row
 * by row from the top left. Corners run top-left, bottom-left, bottom-right, top-right.
 */
public class SCVideoCallLayoutFactory implements IVideoCallLayoutFactory {
	public static final float[] FULL_SCREEN = rect(-1f, 1f, 1f, -1f);
	public static final float[] INVISIBLE = new float[12];

	/**
	 * The grid has ceil(sqrt(n)) columns, so the list may hold more cells than slots. Outside group
	 * mode there is always at least the full-screen slot.
	 */
	@Override
	public ArrayList<float[]> getLayoutForGroup(int slotCount, boolean groupMode) {
		ArrayList<float[]> result = new ArrayList<float[]>();
		if (slotCount < 1 && groupMode)
			return result;
		if (slotCount <= 1) {
			result.add(FULL_SCREEN);
			return result;
		}
		final int cols = (int) Math.ceil(Math.sqrt(slotCount));
		final int rows = (slotCount + cols - 1) / cols;
		final float w = 2f / cols, h = 2f / rows;
		for (int r = 0; r < rows; ++r) {
			for (int c = 0; c < cols; ++c) {
				result.add(rect(-1f + c * w, 1f - r * h, -1f + (c + 1) * w, 1f - (r + 1) * h));
			}
		}
		return result;
	}

	private static float[] rect(float left, float top, float right, float bottom) {
		return new float[] { left, top, 0f, left, bottom, 0f, right, bottom, 0f, right, top, 0f };
	}
}
