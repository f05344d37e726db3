/*
 * Maps a 0–100 percentage linearly onto saturation from 0 to 2, so 50 gives 1.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class SaturationTuner extends SCFilterTuner<GPUImageSaturationFilter> {

	public SaturationTuner(GPUImageSaturationFilter filter) {
		super(filter);
	}
	@Override
	public void adjust(int percentage) {
        getFilter().setSaturation(range(percentage, 0.0f, 2.0f));
	}

}
