/*
 * Builds GPUImage filters from integer type codes and keeps a side table of display names for
 * them. createFilterForType turns an int into a FilterType by ordinal, constructs a fresh filter
 * with fixed settings and registers its localized name through setName. createFilterList runs that
 * over many codes, and ALL_TYPES holds every code in declaration order. Names live in a static map
 * guarded by synchronized blocks, so any factory instance or thread sees the same names, while
 * subclasses can swap the blend bitmap by overriding getBlendFilterDrawable.
 */
package com.belmevia.sdk.pub.gui.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.belmevia.sdk.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class SCGPUImageFilterFactory {
	/**
	 * Keys are held weakly, so an entry goes away once its filter is no longer referenced anywhere
	 * else. The map is static and shared, which is why setName and getName lock on it.
	 */
	private static final Map<GPUImageFilter, String> names = new WeakHashMap<GPUImageFilter, String>();

	/** Gives the filter its display name and returns the filter. */
	public static GPUImageFilter setName(GPUImageFilter filter, String name) {
		synchronized (names) {
			// A second call for the same filter replaces its earlier name.
			names.put(filter, name);
		}
		return filter;
	}

	/** The display name given with setName, or null. */
	public static String getName(GPUImageFilter filter) {
		// Gives null for any filter that never went through setName, including the member filters
		// inside a FILTER_GROUP filter.
		synchronized (names) {
			return names.get(filter);
		}
	}

	/**
	 * Each constant's ordinal is its int type code for createFilterForType and ALL_TYPES, for
	 * example NONE is 0 and BRIGHTNESS is 3. Inserting or reordering constants therefore changes
	 * which filter a stored code builds.
	 */
	public static enum FilterType {
		NONE,
		BILATERAL_BLUR,
		BOX_BLUR,
		BRIGHTNESS,
		BULGE_DISTORTION,
		CGA_COLORSPACE, 
		COLOR_BALANCE,
		CONTRAST, 
		CROSSHATCH,
		DILATION,
		EMBOSS,
		EXPOSURE,
		FALSE_COLOR,
		FILTER_GROUP,
		GAMMA, 
		GAUSSIAN_BLUR,
		GLASS_SPHERE,
		GRAYSCALE, 
		HAZE,
		HIGHLIGHT_SHADOW,
		HUE, 
		INVERT,
		KUWAHARA,
		LAPLACIAN,
		LEVELS_FILTER_MIN,
		LOOKUP_AMATORKA, 
		MONOCHROME,
		NON_MAXIMUM_SUPPRESSION,
		OPACITY,
		PIXELATION, 
		POSTERIZE, 
		RGB_DILATION,
		RGB,
		SATURATION,
		SEPIA,
		SHARPEN,
		SKETCH, 
		SMOOTH_TOON,
		SOBEL_EDGE_DETECTION,
		SPHERE_REFRACTION,
		SWIRL,
		THREE_X_THREE_CONVOLUTION,
		TONE_CURVE,
		TOON, 
		VIGNETTE, 
		WEAK_PIXEL_INCLUSION,
		WHITE_BALANCE;
	}

	/**
	 * values() returns a new array on each call; this copy is taken once, only to fill ALL_TYPES.
	 */
	private static final FilterType[] allFilterTypes = FilterType.values();  
	/**
	 * Holds 0, 1, 2 and so on up to the last ordinal, so createFilterList(context, ALL_TYPES)
	 * builds one of every filter, NONE first.
	 */
	public static final int[] ALL_TYPES = new int[allFilterTypes.length];
	static{
		for(int i = 0; i < ALL_TYPES.length; ++i)
			ALL_TYPES[i] = allFilterTypes[i].ordinal();
	}
	
	/**
	 * Builds a two-input filter by reflection, so the class needs an accessible no-argument
	 * constructor. It then sets the bitmap from getBlendFilterDrawable as the second input. Any
	 * failure, whether in reflection or in decoding, is printed and the method returns null.
	 */
	protected GPUImageFilter createBlendFilter(Context context,
			Class<? extends GPUImageTwoInputFilter> filterClass) {
		try {
			GPUImageTwoInputFilter filterInstance = (GPUImageTwoInputFilter) filterClass
					.newInstance();
			int resId = getBlendFilterDrawable();
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					resId);
			filterInstance.setBitmap(bitmap);
			return filterInstance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Subclasses override this to choose the blend bitmap resource.
	 */
	protected int getBlendFilterDrawable(){
		return R.drawable.ic_launcher;
	}
	
	/**
	 * A null array gives an empty list. Codes are handled in the order given, repeated codes give
	 * separate instances, and a null filter is left out. One invalid code throws out of
	 * createFilterForType, so the whole call returns nothing.
	 */
	public List<GPUImageFilter> createFilterList(Context context, int... filterTypes){
		List<GPUImageFilter> result = new ArrayList<GPUImageFilter>();
		if(filterTypes == null){
			return result;
		}
		
		for(int type : filterTypes){			
			GPUImageFilter filter = createFilterForType(context, type);
			if(filter != null){
				result.add(filter);
			}
		}
		return result;
	}
	
	
	/**
	 * Every call builds a new filter object and names it with a localized string, so two calls
	 * never share an instance. A code below 0 or past the last ordinal throws
	 * ArrayIndexOutOfBoundsException from the values() lookup before the switch is reached.
	 */
	public GPUImageFilter createFilterForType(final Context context, int i) {		
		FilterType type = FilterType.values()[i];
		// Each constant has its own case. The default branch only fires if a constant is added to
		// FilterType without a matching case here.
		switch (type) {
		case NONE:
			// The base GPUImageFilter passes the image through unchanged, which gives the
			// no-effect choice.
			return setName(new GPUImageFilter(), context.getString(R.string.sc_filter_default_name));
		case BILATERAL_BLUR:
			return	setName(new GPUImageBilateralBlurFilter(), context.getString(R.string.sc_filter_bilateral_blur_name));
		case BOX_BLUR:
			return setName(new GPUImageBoxBlurFilter(), context.getString(R.string.sc_filter_box_blur_name));
		case BRIGHTNESS:
			// Filters whose constructors take values are built with fixed settings, such as 1.5
			// here and 2.0 for contrast. Callers cannot pass other values in, so changing a
			// strength means editing these calls.
			return setName(new GPUImageBrightnessFilter(1.5f), context.getString(R.string.sc_filter_brightness_name));
		case BULGE_DISTORTION:
			return setName(new GPUImageBulgeDistortionFilter(), context.getString(R.string.sc_filter_bulge_distortion_name));
		case CGA_COLORSPACE:
			return setName(new GPUImageCGAColorspaceFilter(), context.getString(R.string.sc_filter_cga_name));
		case COLOR_BALANCE:
			return setName(new GPUImageColorBalanceFilter(), context.getString(R.string.sc_filter_color_balance_name));
		case CONTRAST:
			return setName(new GPUImageContrastFilter(2.0f), context.getString(R.string.sc_filter_contrast_name));
		case CROSSHATCH:
			return setName(new GPUImageCrosshatchFilter(), context.getString(R.string.sc_filter_crosshatch_name));
		case DILATION:
			return setName(new GPUImageDilationFilter(), context.getString(R.string.sc_filter_dilation_name));
		case EMBOSS:
			return setName(new GPUImageEmbossFilter(), context.getString(R.string.sc_filter_emboss_name));
		case EXPOSURE:
			return setName(new GPUImageExposureFilter(0.0f), context.getString(R.string.sc_filter_exposure_name));
		case FALSE_COLOR:
			return setName(new GPUImageFalseColorFilter(), context.getString(R.string.sc_filter_false_color_name));
		case FILTER_GROUP:
			// The group applies its filters in list order: contrast first, then directional Sobel
			// edge detection, then grayscale.
			List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
			filters.add(new GPUImageContrastFilter());
			filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
			filters.add(new GPUImageGrayscaleFilter());
			return setName(new GPUImageFilterGroup(filters), context.getString(R.string.sc_filter_grouped_name));
		case GAMMA:
			return setName(new GPUImageGammaFilter(2.0f), context.getString(R.string.sc_filter_gamma_name));
		case GAUSSIAN_BLUR:
			return setName(new GPUImageGaussianBlurFilter(), context.getString(R.string.sc_filter_gauss_blur_name));
		case GLASS_SPHERE:
			return setName(new GPUImageGlassSphereFilter(), context.getString(R.string.sc_filter_glass_shpere_name));
		case GRAYSCALE:
			return setName(new GPUImageGrayscaleFilter(), context.getString(R.string.sc_filter_grayscale_name));
		case HAZE:
			return setName(new GPUImageHazeFilter(), context.getString(R.string.sc_filter_haze_name));
		case HIGHLIGHT_SHADOW:
			return setName(new GPUImageHighlightShadowFilter(0.0f, 1.0f), context.getString(R.string.sc_filter_highlight_shadow_name));
		case HUE:
			return setName(new GPUImageHueFilter(90.0f), context.getString(R.string.sc_filter_hue_name));
		case INVERT:
			return setName(new GPUImageColorInvertFilter(), context.getString(R.string.sc_filter_invert_name));
		case KUWAHARA:
			return setName(new GPUImageKuwaharaFilter(), context.getString(R.string.sc_filter_kuwahara_name));
		case LAPLACIAN:
			return setName(new GPUImageLaplacianFilter(), context.getString(R.string.sc_filter_laplacian_name));
		case LEVELS_FILTER_MIN:
			GPUImageLevelsFilter instance = new GPUImageLevelsFilter();
			// The levels are set after construction because the no-argument constructor is used.
			instance.setMin(0.0f, 3.0f, 1.0f);
			return setName(instance, context.getString(R.string.sc_filter_levels_name));
		case LOOKUP_AMATORKA:
			GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
			// The lookup image is decoded from resources on every call, so each LOOKUP_AMATORKA
			// filter carries its own bitmap.
			amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sc_filter_lookup_amatorka));
			return setName(amatorka, context.getString(R.string.sc_filter_amatorka_name));
		case MONOCHROME:
			// Built with intensity 1.0 and a four-float RGBA tint color.
			return setName(new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.f}), context.getString(R.string.sc_filter_monochrome_name));
		case NON_MAXIMUM_SUPPRESSION:
			return setName(new GPUImageNonMaximumSuppressionFilter(), context.getString(R.string.sc_filter_non_max_suppression_name));
		case OPACITY:
			return setName(new GPUImageOpacityFilter(1.0f), context.getString(R.string.sc_filter_opacity_name));
		case PIXELATION:
			return setName(new GPUImagePixelationFilter(), context.getString(R.string.sc_filter_pixelation_name));
		case POSTERIZE:
			return setName(new GPUImagePosterizeFilter(), context.getString(R.string.sc_filter_posterize_name));
		// RGB comes before RGB_DILATION here, while the enum lists them the other way round. Case
		// order has no effect, because the ordinal alone decides which case runs.
		case RGB:
			return setName(new GPUImageRGBFilter(1.0f, 1.0f, 1.0f), context.getString(R.string.sc_filter_rgb_name));
		case RGB_DILATION:
			return setName(new GPUImageRGBDilationFilter(), context.getString(R.string.sc_filter_rgb_dilation_name));
		case SATURATION:
			return setName(new GPUImageSaturationFilter(1.0f), context.getString(R.string.sc_filter_saturation_name));
		case SEPIA:
			return setName(new GPUImageSepiaToneFilter(), context.getString(R.string.sc_filter_sepia_name));
		case SHARPEN:
			// Sharpness is raised to 2.0 after construction because the no-argument constructor is
			// used.
			GPUImageSharpenFilter f = new GPUImageSharpenFilter();
			f.setSharpness(2.0f);
			return setName(f, context.getString(R.string.sc_filter_sharpness_name));
		case SKETCH:
			return setName(new GPUImageSketchFilter(), context.getString(R.string.sc_filter_sketch_name));
		case SMOOTH_TOON:
			return setName(new GPUImageSmoothToonFilter(), context.getString(R.string.sc_filter_smooth_toon_name));
		case SOBEL_EDGE_DETECTION:
			return setName(new GPUImageSobelEdgeDetectionFilter(), context.getString(R.string.sc_filter_sobel_edge_name));
		case SPHERE_REFRACTION:
			return setName(new GPUImageSphereRefractionFilter(), context.getString(R.string.sc_filter_sphere_refraction_name));
		case SWIRL:
			return setName(new GPUImageSwirlFilter(), context.getString(R.string.sc_filter_swirl_name));
		case THREE_X_THREE_CONVOLUTION:
			GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
			// A row-major 3x3 kernel holding the horizontal Sobel gradient, so this case gives
			// edge output.
			convolution
			.setConvolutionKernel(new float[] { -1.0f, 0.0f, 1.0f, -2.0f,
					0.0f, 2.0f, -1.0f, 0.0f, 1.0f });
			return setName(convolution, context.getString(R.string.sc_filter_three_convolution_name));
		case TONE_CURVE:
			GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
			// The curve is parsed from a raw resource stream each time this filter is built.
			toneCurveFilter
			.setFromCurveFileInputStream(context.getResources().openRawResource(
					R.raw.sc_tone_cuver_sample));
			return setName(toneCurveFilter, context.getString(R.string.sc_filter_tonecurve_name));
		case TOON:
			return setName(new GPUImageToonFilter(), context.getString(R.string.sc_filter_toon_name));
		case VIGNETTE:
			// The center is (0.5, 0.5) in the filter's normalized coordinates, with a black
			// vignette color, start 0.3 and end 0.75.
			PointF centerPoint = new PointF();
			centerPoint.x = 0.5f;
			centerPoint.y = 0.5f;
			return setName(new GPUImageVignetteFilter(centerPoint,
					new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f), context.getString(R.string.sc_filter_vignette_name));
		case WEAK_PIXEL_INCLUSION:
			return setName(new GPUImageWeakPixelInclusionFilter(), context.getString(R.string.sc_filter_weak_pixel_inclusion_name));
		case WHITE_BALANCE:
			// Built with a temperature of 5000 and a tint of 0, in the library constructor's
			// argument order.
			return setName(new GPUImageWhiteBalanceFilter(5000.0f, 0.0f), context.getString(R.string.sc_filter_whitebalance_name));
		default:
			throw new IllegalStateException("No filter of that type!");
		}

	}
}
