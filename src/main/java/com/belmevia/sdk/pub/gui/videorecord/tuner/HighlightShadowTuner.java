/*
 * Sets shadows and highlights to the same value from one percentage over 0 to 1, so 30 gives 0.3
 * for both.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

public class HighlightShadowTuner extends SCFilterTuner<GPUImageHighlightShadowFilter> {

    public HighlightShadowTuner(GPUImageHighlightShadowFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setShadows(range(percentage, 0.0f, 1.0f));
        getFilter().setHighlights(range(percentage, 0.0f, 1.0f));
    }
}
