/*
 * Maps a 0–100 percentage linearly onto exposure from -10 to 10, so 50 gives 0 and 60 gives 2.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

public class ExposureTuner extends SCFilterTuner<GPUImageExposureFilter> {

    public ExposureTuner(GPUImageExposureFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setExposure(range(percentage, -10.0f, 10.0f));
    }
}
