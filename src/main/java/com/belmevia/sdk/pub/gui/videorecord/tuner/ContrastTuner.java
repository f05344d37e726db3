/*
 * Maps a 0–100 percentage linearly onto contrast from 0 to 2, so 50 gives 1.0 and 100 gives 2.0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

public class ContrastTuner extends SCFilterTuner<GPUImageContrastFilter> {

    public ContrastTuner(GPUImageContrastFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setContrast(range(percentage, 0.0f, 2.0f));
    }
}
