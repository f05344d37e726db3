/*
 * Passes the int setting and the bounds 0 and 2 to the inherited range helper, and applies the
 * result as the sepia filter's intensity.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

public class SepiaTuner extends SCFilterTuner<GPUImageSepiaToneFilter>{

    public SepiaTuner(GPUImageSepiaToneFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setIntensity(range(prc, 0f, 2f));
    }
}
