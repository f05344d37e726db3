/*
 * Maps a 0–100 percentage linearly onto opacity from 0 to 1, so 0 gives fully transparent 0.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;

public class OpacityTuner extends SCFilterTuner<GPUImageOpacityFilter> {

    public OpacityTuner(GPUImageOpacityFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setOpacity(range(percentage, 0.0f, 1.0f));
    }
}
