/*
 * Maps a 0–100 percentage linearly onto brightness from -1 to 1, so 50 gives 0 and 75 gives 0.5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

public class BrightnessTuner extends SCFilterTuner<GPUImageBrightnessFilter> {

	public BrightnessTuner(GPUImageBrightnessFilter filter) {
		super(filter);
	}
	@Override
	public void adjust(int percentage) {
        getFilter().setBrightness(range(percentage, -1.0f, 1.0f));
	}

}
