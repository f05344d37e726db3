/*
 * Maps a 0–100 percentage linearly onto pixel size from 1 to 100, so 0 gives 1 and 50 gives 50.5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

public class PixelationTuner extends SCFilterTuner<GPUImagePixelationFilter> {

    public PixelationTuner(GPUImagePixelationFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setPixel(range(percentage, 1.0f, 100.0f));
    }
}
