/*
 * Passes the int setting and the bounds 0 and 5 to the inherited range helper, and applies the
 * result as the Sobel edge filter's line size.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

public class SobelTuner extends SCFilterTuner<GPUImageSobelEdgeDetectionFilter>{

    public SobelTuner(GPUImageSobelEdgeDetectionFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setLineSize(range(prc, 0f, 5f));
    }
}
