/*
 * Sets crosshatch spacing (0 to 0.06) and line width (0 to 0.006) from one percentage, keeping the
 * width at one tenth of the spacing; 50 gives 0.03 and 0.003.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;

public class CrosshatchBlurTuner extends SCFilterTuner<GPUImageCrosshatchFilter> {

    public CrosshatchBlurTuner(GPUImageCrosshatchFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setCrossHatchSpacing(range(percentage, 0.0f, 0.06f));
        getFilter().setLineWidth(range(percentage, 0.0f, 0.006f));
    }
}
