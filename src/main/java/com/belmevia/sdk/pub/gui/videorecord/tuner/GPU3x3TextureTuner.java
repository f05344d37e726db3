/*
 * Maps a 0–100 percentage linearly onto the line size of a 3x3 texture-sampling filter from 0 to
 * 5, so 20 gives 1.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;

public class GPU3x3TextureTuner extends SCFilterTuner<GPUImage3x3TextureSamplingFilter> {

    public GPU3x3TextureTuner(GPUImage3x3TextureSamplingFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setLineSize(range(percentage, 0.0f, 5.0f));
    }
}
