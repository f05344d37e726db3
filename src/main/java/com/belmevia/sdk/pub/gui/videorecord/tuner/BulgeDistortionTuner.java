/*
 * Drives radius (0 to 1) and scale (-1 to 1) of the bulge distortion from one percentage, so 50
 * gives radius 0.5 and scale 0.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;

public class BulgeDistortionTuner extends SCFilterTuner<GPUImageBulgeDistortionFilter> {

    public BulgeDistortionTuner(GPUImageBulgeDistortionFilter filter) {
        super(filter);
    }

    @Override
    public void adjust(int percentage) {
        getFilter().setRadius(range(percentage, 0, 1.0f));
        getFilter().setScale(range(percentage, -1.0f, 1.0f));
    }
}
