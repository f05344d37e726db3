/*
 * Chooses a tuner for a GPUImage filter by testing its runtime type against a fixed chain of
 * instanceof checks and wrapping the same filter instance in the matching tuner. Callers then
 * drive that filter through the tuner's adjust with a percentage. The factory has no state, so
 * create may be called any number of times, and each call builds a new tuner around the filter it
 * receives. The first matching check wins, so the order of the branches decides which tuner a
 * filter that is a subclass of another listed filter gets. A filter type with no branch, or a null
 * argument, gives null.
 */
package com.belmevia.sdk.pub.gui.videorecord.tuner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class SCFilterTunerFactory {
	
	/**
	 * Returns a tuner typed by wildcard, so callers who only need adjust need no cast; callers
	 * must check for null before use.
	 */
	public SCFilterTuner<?> create(GPUImageFilter filter) {
        // Checks are tried top to bottom and stop at the first match, so any new filter subclass
        // must be placed above the check for its superclass or it will get the superclass's tuner.
        if (filter instanceof GPUImageSharpenFilter) {
            return new SharpnessTuner((GPUImageSharpenFilter) filter);
        } else if (filter instanceof GPUImageSepiaToneFilter) {
            return new SepiaTuner((GPUImageSepiaToneFilter) filter);
        } else if (filter instanceof GPUImageContrastFilter) {
            return new ContrastTuner((GPUImageContrastFilter) filter);
        } else if (filter instanceof GPUImageGammaFilter) {
            return new GammaTuner((GPUImageGammaFilter) filter);
        } else if (filter instanceof GPUImageBrightnessFilter) {
            return new BrightnessTuner((GPUImageBrightnessFilter) filter);
        } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
            return new SobelTuner((GPUImageSobelEdgeDetectionFilter) filter);

        } else if (filter instanceof GPUImageEmbossFilter) {
            return new EmbossTuner((GPUImageEmbossFilter) filter);

        } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
            return new GPU3x3TextureTuner((GPUImage3x3TextureSamplingFilter) filter);
        } else if (filter instanceof GPUImageHueFilter) {
            return new HueTuner((GPUImageHueFilter) filter);
        } else if (filter instanceof GPUImagePosterizeFilter) {
            return new PosterizeTuner((GPUImagePosterizeFilter) filter);
        } else if (filter instanceof GPUImagePixelationFilter) {
            return new PixelationTuner((GPUImagePixelationFilter) filter);
        } else if (filter instanceof GPUImageSaturationFilter) {
            return new SaturationTuner((GPUImageSaturationFilter) filter);

        } else if (filter instanceof GPUImageExposureFilter) {
            return new ExposureTuner((GPUImageExposureFilter) filter);
        } else if (filter instanceof GPUImageHighlightShadowFilter) {
            return new HighlightShadowTuner((GPUImageHighlightShadowFilter) filter);
        } else if (filter instanceof GPUImageMonochromeFilter) {
            return new MonochromeTuner((GPUImageMonochromeFilter) filter);
        } else if (filter instanceof GPUImageOpacityFilter) {
            return new OpacityTuner((GPUImageOpacityFilter) filter);
        } else if (filter instanceof GPUImageRGBFilter) {
            return new RGBTuner((GPUImageRGBFilter) filter);
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            return new WhiteBalanceTuner((GPUImageWhiteBalanceFilter) filter);
        } else if (filter instanceof GPUImageVignetteFilter) {
            return new VignetteTuner((GPUImageVignetteFilter) filter);

        } else if (filter instanceof GPUImageDissolveBlendFilter) {
            return new DissolveBlendTuner((GPUImageDissolveBlendFilter) filter);
        } else if (filter instanceof GPUImageGaussianBlurFilter) {
            return new GaussianBlurTuner((GPUImageGaussianBlurFilter) filter);
        } else if (filter instanceof GPUImageCrosshatchFilter) {
            return new CrosshatchBlurTuner((GPUImageCrosshatchFilter)filter);
        } else if (filter instanceof GPUImageBulgeDistortionFilter) {
            return new BulgeDistortionTuner((GPUImageBulgeDistortionFilter)filter);
        } else if (filter instanceof GPUImageGlassSphereFilter) {
            return new GlassSphereTuner((GPUImageGlassSphereFilter)filter);
        } else if (filter instanceof GPUImageHazeFilter) {
            return new HazeTuner((GPUImageHazeFilter)filter);
        } else if (filter instanceof GPUImageSphereRefractionFilter) {
            return new SphereRefractionTuner((GPUImageSphereRefractionFilter)filter);
        } else if (filter instanceof GPUImageSwirlFilter) {
            return new SwirlTuner((GPUImageSwirlFilter)filter);

        } else if (filter instanceof GPUImageColorBalanceFilter) {
            return new ColorBalanceTuner((GPUImageColorBalanceFilter)filter);
        } else if (filter instanceof GPUImageLevelsFilter) {
            return new LevelsMinMidTuner((GPUImageLevelsFilter)filter);
        } else if (filter instanceof GPUImageBilateralBlurFilter) {
            return new BilateralTuner((GPUImageBilateralBlurFilter)filter);
        }

        // Reached when no branch matched, including a null filter, since instanceof is false for
        // null.
        return null;
		
	}

}
