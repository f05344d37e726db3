/*
 * Maps a 0–100 percentage linearly onto the glass sphere radius from 0 to 1, so 40 gives 0.4.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;

public class GlassSphereTuner extends SCFilterTuner<GPUImageGlassSphereFilter> {

    public GlassSphereTuner(GPUImageGlassSphereFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setRadius(range(percentage, 0.0f, 1.0f));
    }
}
