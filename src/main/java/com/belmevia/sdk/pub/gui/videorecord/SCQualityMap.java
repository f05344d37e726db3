/*
 * Builds evenly spaced quality levels range/n, 2·range/n, up to range, and tracks a selected index
 * that starts at the highest level; for example, 4 elements and range 1.0 give 0.25, 0.5, 0.75 and
 * 1.0.
 */
package com.belmevia.sdk.pub.gui.videorecord;

public class SCQualityMap {

	private int _selectedIdx = 0;

	public SCQualityMap(int elements, double range) {
		_data = new double[elements];

		double next = range / elements;
		for (int i = 0; i < elements; i++) {
			_data[i] = next;
			next = range * (i + 2) / elements;
		}

		_selectedIdx = _data.length-1;
	}

	public double getQuality(int pos) {
		return _data[pos];
	}

	/**
	 * Returns the highest index whose level is at or below quality, so 0.6 gives index 1 above;
	 * any value below the first level also gives 0.
	 */
	public int getQualityIdx(double quality) {
		for (int i = _data.length -1; i >= 0; --i) {
			if (quality >= _data[i]) {
				return i;
			}
		}
		return 0;
	}

	public double getSelectedQuality() {
		return getQuality(_selectedIdx);
	}


	public double selectQuality(int pos) {
		_selectedIdx = pos;
		return getQuality(_selectedIdx);
	}


	private  double[] _data;

}
