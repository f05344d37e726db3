/*
 * Passes the int setting and the bounds 0 and 1 to the inherited range helper, and applies the
 * result as the vignette filter's start value.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class VignetteTuner extends SCFilterTuner<GPUImageVignetteFilter>{

    public VignetteTuner(GPUImageVignetteFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setVignetteStart(range(prc, 0f, 1f));
    }
}
