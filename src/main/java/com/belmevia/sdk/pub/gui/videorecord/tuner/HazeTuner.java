/*
 * Sets haze distance and slope to the same value from one percentage over -0.3 to 0.3, so 50 gives
 * 0 for both.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;

public class HazeTuner extends SCFilterTuner<GPUImageHazeFilter> {

    public HazeTuner(GPUImageHazeFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setDistance(range(percentage, -0.3f, 0.3f));
        getFilter().setSlope(range(percentage, -0.3f, 0.3f));
    }
}
