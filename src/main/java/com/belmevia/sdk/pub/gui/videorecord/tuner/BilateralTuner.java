/*
 * Maps a 0–100 percentage linearly onto the bilateral blur's distance normalization factor from 0
 * to 15, so 40 gives 6.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

public class BilateralTuner extends SCFilterTuner<GPUImageBilateralBlurFilter> {

    public BilateralTuner(GPUImageBilateralBlurFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setDistanceNormalizationFactor(range(percentage, 0.0f, 15.0f));
    }
}
