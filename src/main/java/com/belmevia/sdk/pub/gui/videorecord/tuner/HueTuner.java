/*
 * Maps a 0–100 percentage linearly onto hue in degrees from 0 to 360, so 25 gives 90.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class HueTuner extends SCFilterTuner<GPUImageHueFilter> {

    public HueTuner(GPUImageHueFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setHue(range(percentage, 0.0f, 360.0f));
    }
}
