/*
 * Builds a new GPUImage filter for a chosen FilterType, so callers pick an effect by enum value
 * and get back a ready-to-use GPUImageFilter. Single-input effects are constructed with fixed
 * starting arguments. Two-input blends also get a second bitmap decoded from app resources, and
 * the I_ constants build look classes from the lookup package, passing them the context. The
 * context is used only for resources and for those look constructors. No state is kept between
 * calls, so every call creates the objects and decodes the bitmaps again.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

import timber.log.Timber;

/**
 * Has no fields: all the work is in the static createFilter and its reflection helper, so it needs
 * no instance and holds nothing between calls.
 */
public class FilterFactory {

    /**
     * The constants are grouped as single-input effects, two-input blends and looks, but
     * createFilter switches on the value and not the ordinal, so reordering them changes no
     * mapping in this class. A new constant needs its own case, or createFilter throws for it.
     */
    public enum FilterType {

        CONTRAST,
        GRAYSCALE,
        SHARPEN,
        SEPIA,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        FILTER_GROUP,
        EMBOSS,
        POSTERIZE,
        GAMMA,
        BRIGHTNESS,
        INVERT,
        HUE,
        PIXELATION,
        SATURATION,
        EXPOSURE,
        HIGHLIGHT_SHADOW,
        MONOCHROME,
        OPACITY,
        RGB,
        WHITE_BALANCE,
        VIGNETTE,
        TONE_CURVE,

        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL,
        LOOKUP_AMATORKA,
        I_NEUTRAL,
        I_EMMA,
        I_OLIVIA,
        I_AVA,
        I_ISABELLA,
        I_SOPHIA,
        I_MIA,
        I_CHARLOTTE,
        I_AMELIA,
        I_EVELYN,
        I_ABIGAIL,
        I_HARPER,
        I_EMILY,
        I_ELIZABETH,
        I_AVERY,
        I_SOFIA,
        I_ELLA,
        I_MADISON,
        GPU_SKETCH
    }

    /**
     * Every current constant has a case, so the default throw is reached only by a constant added
     * without one. A null type makes the enum switch throw NullPointerException before any case
     * runs. Each case returns a new object, except for the blend cases routed through
     * createFilterFromClass, which can return null.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                // The contrast shader computes (c - 0.5) * contrast + 0.5 per channel, so 2.0
                // doubles each channel's distance from mid-grey. For example, 0.7 becomes 0.9 and
                // 0.3 becomes 0.1.
                return new GPUImageContrastFilter(2.0f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SHARPEN:
                GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                // The no-argument constructor starts at the library's default sharpness, so the
                // value is raised to 2.0 here before the filter is returned.
                sharpness.setSharpness(2f);
                return sharpness;
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case THREE_X_THREE_CONVOLUTION:
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                // The left column is negative, the right column positive and the centre row
                // weighted twice, so the result is the horizontal change in brightness. A flat
                // area sums to 0, while a vertical edge with 0.2 on its left and 0.8 on its right
                // gives -4*0.2 + 4*0.8 = 2.4, so edges show bright on a dark field.
                convolution.setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                return convolution;
            // Emboss, posterize, pixelation, sepia, grayscale, Sobel, invert and sketch use their
            // no-argument constructors, so their strength is whatever the library sets by default.
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case GAMMA:
                // The gamma shader raises each channel to this power, so with 2.0 a midtone of 0.5
                // becomes 0.25 and the image darkens, while 0 and 1 stay fixed.
                return new GPUImageGammaFilter(2.0f);
            case BRIGHTNESS:
                // The brightness shader adds this value to every channel, so 1.5 lifts even black
                // (0.0) past full intensity.
                return new GPUImageBrightnessFilter(1.5f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case HUE:
                // The hue filter takes its rotation in degrees, so 90 turns every hue a quarter of
                // the way around the colour wheel.
                return new GPUImageHueFilter(90.0f);
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case GPU_SKETCH:
                return new GPUImageSketchFilter();
            case FILTER_GROUP:
                // LinkedList keeps insertion order, so GPUImageFilterGroup receives the three entries in the order
                // added here.
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                // The no-argument contrast constructor uses the library's default level, not the
                // 2.0 that the CONTRAST case passes.
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                // The group feeds each filter's output into the next, so the image is
                // contrast-adjusted, then edge-detected, then turned grey.
                return new GPUImageFilterGroup(filters);
            case SATURATION:
                // Saturation 1.0, exposure 0.0, shadows 0 with highlights 1, opacity 1.0, RGB
                // 1/1/1 and white balance 5000 with tint 0 are the library's neutral settings, so
                // these filters leave the image unchanged until a caller adjusts them.
                return new GPUImageSaturationFilter(1.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case MONOCHROME:
                // Intensity 1.0 applies the tint in full. The array gives red, green, blue and
                // alpha on a 0..1 scale.
                return new GPUImageMonochromeFilter(1.0f,
                        new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case OPACITY:
                return new GPUImageOpacityFilter(1.0f);
            case RGB:
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                // (0.5, 0.5) is the middle of the image in normalised coordinates. The black
                // vignette starts fading in at distance 0.3 from it and reaches full strength at
                // 0.75.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f},
                        0.3f, 0.75f);
            case TONE_CURVE:
                // If the raw resource is missing, openRawResource throws
                // Resources.NotFoundException, and nothing here catches it.
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // Opens R.raw.tone_cuver_sample through context and hands the stream straight to
                // the tone curve filter.
                toneCurve.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                return toneCurve;
            case BLEND_DIFFERENCE:
                // createFilterFromClass gives each of these blends the launcher icon as its second
                // image, so a caller that wants another image must set it on the returned filter.
                return createFilterFromClass(context, GPUImageDifferenceBlendFilter.class);
            case BLEND_SOURCE_OVER:
                return createFilterFromClass(context, GPUImageSourceOverBlendFilter.class);
            case BLEND_COLOR_BURN:
                return createFilterFromClass(context, GPUImageColorBurnBlendFilter.class);
            case BLEND_COLOR_DODGE:
                return createFilterFromClass(context, GPUImageColorDodgeBlendFilter.class);
            case BLEND_DARKEN:
                return createFilterFromClass(context, GPUImageDarkenBlendFilter.class);
            case BLEND_DISSOLVE:
                return createFilterFromClass(context, GPUImageDissolveBlendFilter.class);
            case BLEND_EXCLUSION:
                return createFilterFromClass(context, GPUImageExclusionBlendFilter.class);
            case BLEND_HARD_LIGHT:
                return createFilterFromClass(context, GPUImageHardLightBlendFilter.class);
            case BLEND_LIGHTEN:
                return createFilterFromClass(context, GPUImageLightenBlendFilter.class);
            case BLEND_ADD:
                return createFilterFromClass(context, GPUImageAddBlendFilter.class);
            case BLEND_DIVIDE:
                return createFilterFromClass(context, GPUImageDivideBlendFilter.class);
            case BLEND_MULTIPLY:
                return createFilterFromClass(context, GPUImageMultiplyBlendFilter.class);
            case BLEND_OVERLAY:
                // Overlay is built directly rather than through createFilterFromClass, so its
                // second image is the lookup_amatorka drawable, and a failure here is not caught
                // or turned into null.
                GPUImageTwoInputFilter overlay = new GPUImageOverlayBlendFilter();
                overlay.setBitmap(BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.lookup_amatorka));
                return overlay;
            case BLEND_SCREEN:
                return createFilterFromClass(context, GPUImageScreenBlendFilter.class);
            case BLEND_ALPHA:
                return createFilterFromClass(context, GPUImageAlphaBlendFilter.class);
            case BLEND_COLOR:
                return createFilterFromClass(context, GPUImageColorBlendFilter.class);
            case BLEND_HUE:
                return createFilterFromClass(context, GPUImageHueBlendFilter.class);
            case BLEND_SATURATION:
                return createFilterFromClass(context, GPUImageSaturationBlendFilter.class);
            case BLEND_LUMINOSITY:
                return createFilterFromClass(context, GPUImageLuminosityBlendFilter.class);
            case BLEND_LINEAR_BURN:
                return createFilterFromClass(context, GPUImageLinearBurnBlendFilter.class);
            case BLEND_SOFT_LIGHT:
                return createFilterFromClass(context, GPUImageSoftLightBlendFilter.class);
            case BLEND_SUBTRACT:
                return createFilterFromClass(context, GPUImageSubtractBlendFilter.class);
            case BLEND_CHROMA_KEY:
                return createFilterFromClass(context, GPUImageChromaKeyBlendFilter.class);
            case BLEND_NORMAL:
                return createFilterFromClass(context, GPUImageNormalBlendFilter.class);
            case LOOKUP_AMATORKA:
                // The lookup filter treats its second image as a colour table: each input colour
                // selects a cell of lookup_amatorka, and that cell's colour replaces it.
                GPUImageTwoInputFilter amatorka = new GPUImageLookupFilter();
                amatorka.setBitmap(BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            case I_NEUTRAL:
                // Several constants and classes do not share a name. For example, I_ISABELLA
                // builds EarlyBirdFilter, I_AVA builds BrannanFilter and I_SOFIA builds
                // AddisonLook, so trace a look by the class in its case and not by the constant.
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.NeutralLook(context);
            case I_AMELIA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.AmeliaLook(
                        context);
            case I_MIA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.MiaLook(context);
            case I_ISABELLA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EarlyBirdFilter(
                        context);
            case I_CHARLOTTE:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.CharlotteLook(
                        context);
            case I_EVELYN:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EvelynLook(context);
            case I_ABIGAIL:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.AbigailLook(context);
            case I_HARPER:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.HarperLook(context);
            case I_EMILY:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EmilyLook(context);
            case I_ELIZABETH:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.ElizabethLook(
                        context);
            case I_AVERY:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.ToasterFilter(context);
            case I_SOFIA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.AddisonLook(context);
            case I_ELLA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.ElaLook(context);
            case I_MADISON:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.MadisonLook(context);
            case I_AVA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.BrannanFilter(context);
            case I_SOPHIA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.SophiaLook(context);
            case I_EMMA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EmmaLook(context);
            case I_OLIVIA:
                return new photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.OliviaLook(context);
            default:
                // Reached only by a FilterType constant that has no case above.
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Instantiates filterClass by reflection, so it needs an accessible no-argument constructor.
     * Any exception is passed to Timber.e and null is returned, so callers must handle null for
     * these blend types.
     */
    private static GPUImageFilter createFilterFromClass(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            // Class.newInstance rethrows anything the constructor throws, so the catch below
            // handles constructor failures together with reflection errors such as a missing
            // no-argument constructor.
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            // Each call decodes the ic_launcher drawable again, so two blend filters never share
            // one bitmap object.
            filter.setBitmap(BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.ic_launcher));
            return filter;
        } catch (Exception e) {
            // Logs the throwable with its stack trace before the null return.
            Timber.e(e);
            return null;
        }
    }

}
