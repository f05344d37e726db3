/*
 * Maps a 0–100 percentage linearly onto the red channel from 0 to 1; green and blue are not set
 * here.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

public class RGBTuner extends SCFilterTuner<GPUImageRGBFilter> {

    public RGBTuner(GPUImageRGBFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setRed(range(percentage, 0.0f, 1.0f));
    }
}
