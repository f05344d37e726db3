/*
 * Maps a 0–100 percentage linearly onto the dissolve blend's mix from 0 to 1, so 30 gives 0.3.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;

public class DissolveBlendTuner extends SCFilterTuner<GPUImageDissolveBlendFilter> {

    public DissolveBlendTuner(GPUImageDissolveBlendFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setMix(range(percentage, 0.0f, 1.0f));
    }
}
