/*
 * Maps a 0–100 percentage linearly onto gamma from 0 to 3, so 50 gives 1.5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

public class GammaTuner extends SCFilterTuner<GPUImageGammaFilter> {

    public GammaTuner(GPUImageGammaFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setGamma(range(percentage, 0.0f, 3.0f));
    }
}
