/*
 * Uses the integer range overload to map a percentage onto 1–50 colour levels, truncating, so 50
 * gives 25 and 99 gives 49.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;

public class PosterizeTuner extends SCFilterTuner<GPUImagePosterizeFilter> {

    public PosterizeTuner(GPUImagePosterizeFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setColorLevels(range(percentage, 1, 50));
    }
}
