/*
 * Sets the three colour-balance midtone components from one percentage, each scaled to 0–1 but
 * from a smaller share of it.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;

public class ColorBalanceTuner extends SCFilterTuner<GPUImageColorBalanceFilter> {

    public ColorBalanceTuner(GPUImageColorBalanceFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        float[] mid = new float[3];
        mid[0] = range(percentage, 0.0f, 1.0f);
        // Integer division happens before scaling, so 50 gives components 0.5, 0.25 and 0.16.
        mid[1] = range(percentage / 2, 0.0f, 1.0f);
        mid[2] = range(percentage / 3, 0.0f, 1.0f);
        getFilter().setMidtones(mid);
    }
}
