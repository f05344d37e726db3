/*
 * Passes the int setting and the bounds 2000 and 8000 to the inherited range helper, and applies
 * the result as the white balance filter's temperature.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class WhiteBalanceTuner extends SCFilterTuner<GPUImageWhiteBalanceFilter>{

    public WhiteBalanceTuner(GPUImageWhiteBalanceFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setTemperature(range(prc, 2000f, 8000f));
    }
}
