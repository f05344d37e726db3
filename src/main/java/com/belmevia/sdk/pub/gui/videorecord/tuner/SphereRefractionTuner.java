/*
 * Passes the int setting and the bounds 0 and 1 to the inherited range helper, and applies the
 * result as the sphere refraction filter's radius.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;

public class SphereRefractionTuner extends SCFilterTuner<GPUImageSphereRefractionFilter>{

    public SphereRefractionTuner(GPUImageSphereRefractionFilter f) {
        super(f);
    }

    @Override
    public void adjust(int prc) {
        getFilter().setRadius(range(prc, 0f, 1f));
    }
}
