/*
 * Scales a percentage to a 0–1 middle level and passes it to setMin with fixed minimum 0 and
 * maximum 1; 50 gives mid 0.5.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;

public class LevelsMinMidTuner extends SCFilterTuner<GPUImageLevelsFilter> {

    public LevelsMinMidTuner(GPUImageLevelsFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        float mid = range(percentage, 0.0f, 1.0f);
        getFilter().setMin(0.0f, mid, 1.0f);
    }
}
