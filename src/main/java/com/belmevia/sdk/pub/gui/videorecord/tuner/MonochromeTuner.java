/*
 * Maps a 0–100 percentage linearly onto monochrome intensity from 0 to 1, so 80 gives 0.8.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

public class MonochromeTuner extends SCFilterTuner<GPUImageMonochromeFilter> {

    public MonochromeTuner(GPUImageMonochromeFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setIntensity(range(percentage, 0.0f, 1.0f));
    }
}
