/*
 * Passes the int setting and the bounds 0 and 2 to the inherited range helper, and applies the
 * result as the swirl filter's angle.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;

public class SwirlTuner extends SCFilterTuner<GPUImageSwirlFilter>{

    public SwirlTuner(GPUImageSwirlFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setAngle(range(prc, 0f, 2f));
    }
}
