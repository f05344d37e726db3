/*
 * Maps a 0–100 percentage linearly onto emboss intensity from 0 to 4, so 25 gives 1.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;

public class EmbossTuner extends SCFilterTuner<GPUImageEmbossFilter> {

    public EmbossTuner(GPUImageEmbossFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setIntensity(range(percentage, 0.0f, 4.0f));
    }
}
