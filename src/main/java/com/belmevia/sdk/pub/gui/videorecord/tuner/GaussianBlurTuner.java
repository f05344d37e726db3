/*
 * Maps a 0–100 percentage linearly onto the Gaussian blur size from 0 to 1, so 50 gives 0.5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

public class GaussianBlurTuner extends SCFilterTuner<GPUImageGaussianBlurFilter> {

    public GaussianBlurTuner(GPUImageGaussianBlurFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setBlurSize(range(percentage, 0.0f, 1.0f));
    }
}
