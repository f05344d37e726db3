/*
 * Passes the int setting and the bounds -4 and 4 to the inherited range helper, and applies the
 * result as the sharpen filter's sharpness.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class SharpnessTuner extends SCFilterTuner<GPUImageSharpenFilter>{

    public SharpnessTuner(GPUImageSharpenFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setSharpness(range(prc, -4f, 4f));
    }
}
