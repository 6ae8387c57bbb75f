/*
 * Verifies that FilterFactory.createFilter maps each FilterType to exactly one expected filter
 * class and that a null type fails. A flat table of alternating type and class entries is folded
 * into an EnumMap. The map is then checked to cover every enum constant before the factory is
 * called once per constant. Beyond the class check, the test confirms that a blend filter comes
 * with its second input bitmap and that a look type is a LookupFilter. It runs under Robolectric
 * with native graphics, so the factory gets a real application context and real bitmaps.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.FilterFactory.FilterType;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFactoryTest {

    @Test
    public void everyTypeBuildsItsOwnFilter() {
        Map<FilterType, Class<?>> expected = new EnumMap<>(FilterType.class);
        // Entries alternate: an even index holds a FilterType and the next odd index its class. A
        // swapped pair fails the casts below. Several types map to classes whose names differ from
        // the constant, e.g. I_AVA to BrannanFilter and I_SOFIA to AddisonLook, so a row can't be
        // worked out from the constant's name.
        Object[] table = {
                FilterType.CONTRAST, GPUImageContrastFilter.class, FilterType.GRAYSCALE, GPUImageGrayscaleFilter.class,
                FilterType.SHARPEN, GPUImageSharpenFilter.class, FilterType.SEPIA, GPUImageSepiaToneFilter.class,
                FilterType.SOBEL_EDGE_DETECTION, GPUImageSobelEdgeDetectionFilter.class,
                FilterType.THREE_X_THREE_CONVOLUTION, GPUImage3x3ConvolutionFilter.class,
                FilterType.FILTER_GROUP, GPUImageFilterGroup.class, FilterType.EMBOSS, GPUImageEmbossFilter.class,
                FilterType.POSTERIZE, GPUImagePosterizeFilter.class, FilterType.GAMMA, GPUImageGammaFilter.class,
                FilterType.BRIGHTNESS, GPUImageBrightnessFilter.class, FilterType.INVERT, GPUImageColorInvertFilter.class,
                FilterType.HUE, GPUImageHueFilter.class, FilterType.PIXELATION, GPUImagePixelationFilter.class,
                FilterType.SATURATION, GPUImageSaturationFilter.class, FilterType.EXPOSURE, GPUImageExposureFilter.class,
                FilterType.HIGHLIGHT_SHADOW, GPUImageHighlightShadowFilter.class, FilterType.MONOCHROME, GPUImageMonochromeFilter.class,
                FilterType.OPACITY, GPUImageOpacityFilter.class, FilterType.RGB, GPUImageRGBFilter.class,
                FilterType.WHITE_BALANCE, GPUImageWhiteBalanceFilter.class, FilterType.VIGNETTE, GPUImageVignetteFilter.class,
                FilterType.TONE_CURVE, GPUImageToneCurveFilter.class,
                FilterType.BLEND_COLOR_BURN, GPUImageColorBurnBlendFilter.class, FilterType.BLEND_COLOR_DODGE, GPUImageColorDodgeBlendFilter.class,
                FilterType.BLEND_DARKEN, GPUImageDarkenBlendFilter.class, FilterType.BLEND_DIFFERENCE, GPUImageDifferenceBlendFilter.class,
                FilterType.BLEND_DISSOLVE, GPUImageDissolveBlendFilter.class, FilterType.BLEND_EXCLUSION, GPUImageExclusionBlendFilter.class,
                FilterType.BLEND_SOURCE_OVER, GPUImageSourceOverBlendFilter.class, FilterType.BLEND_HARD_LIGHT, GPUImageHardLightBlendFilter.class,
                FilterType.BLEND_LIGHTEN, GPUImageLightenBlendFilter.class, FilterType.BLEND_ADD, GPUImageAddBlendFilter.class,
                FilterType.BLEND_DIVIDE, GPUImageDivideBlendFilter.class, FilterType.BLEND_MULTIPLY, GPUImageMultiplyBlendFilter.class,
                FilterType.BLEND_OVERLAY, GPUImageOverlayBlendFilter.class, FilterType.BLEND_SCREEN, GPUImageScreenBlendFilter.class,
                FilterType.BLEND_ALPHA, GPUImageAlphaBlendFilter.class, FilterType.BLEND_COLOR, GPUImageColorBlendFilter.class,
                FilterType.BLEND_HUE, GPUImageHueBlendFilter.class, FilterType.BLEND_SATURATION, GPUImageSaturationBlendFilter.class,
                FilterType.BLEND_LUMINOSITY, GPUImageLuminosityBlendFilter.class, FilterType.BLEND_LINEAR_BURN, GPUImageLinearBurnBlendFilter.class,
                FilterType.BLEND_SOFT_LIGHT, GPUImageSoftLightBlendFilter.class, FilterType.BLEND_SUBTRACT, GPUImageSubtractBlendFilter.class,
                FilterType.BLEND_CHROMA_KEY, GPUImageChromaKeyBlendFilter.class, FilterType.BLEND_NORMAL, GPUImageNormalBlendFilter.class,
                FilterType.LOOKUP_AMATORKA, GPUImageLookupFilter.class,
                FilterType.I_NEUTRAL, NeutralLook.class, FilterType.I_EMMA, EmmaLook.class, FilterType.I_OLIVIA, OliviaLook.class,
                FilterType.I_AVA, BrannanFilter.class, FilterType.I_ISABELLA, EarlyBirdFilter.class, FilterType.I_SOPHIA, SophiaLook.class,
                FilterType.I_MIA, MiaLook.class, FilterType.I_CHARLOTTE, CharlotteLook.class, FilterType.I_AMELIA, AmeliaLook.class,
                FilterType.I_EVELYN, EvelynLook.class, FilterType.I_ABIGAIL, AbigailLook.class, FilterType.I_HARPER, HarperLook.class,
                FilterType.I_EMILY, EmilyLook.class, FilterType.I_ELIZABETH, ElizabethLook.class, FilterType.I_AVERY, ToasterFilter.class,
                FilterType.I_SOFIA, AddisonLook.class, FilterType.I_ELLA, ElaLook.class, FilterType.I_MADISON, MadisonLook.class,
                FilterType.GPU_SKETCH, GPUImageSketchFilter.class};
        // Steps by 2 over the pairs. A type listed twice overwrites its earlier class and leaves
        // the map one entry short, which the size check then catches.
        for (int i = 0; i < table.length; i += 2) {
            expected.put((FilterType) table[i], (Class<?>) table[i + 1]);
        }
        // EnumMap keys are unique, so the size equals values().length only when every constant has
        // a row. A constant added to FilterType without a row here fails at this point, before any
        // filter is built.
        assertEquals("every type is in the table", FilterType.values().length, expected.size());

        Context context = RuntimeEnvironment.getApplication();
        for (FilterType type : FilterType.values()) {
            // One fresh filter per constant, built with the application context.
            GPUImageFilter filter = FilterFactory.createFilter(context, type);
            // assertSame on Class objects demands the exact class, so even a subclass fails. The
            // constant's name is the message, so a failure names the type at fault.
            assertSame(type.name(), expected.get(type), filter.getClass());
        }
        // The blend filters get their second picture, the looks are lookup filters.
        assertTrue(((GPUImageTwoInputFilter) FilterFactory.createFilter(context, FilterType.BLEND_ADD)).getBitmap() != null);
        // instanceof also accepts subclasses, so this holds for the exact class checked above as
        // long as it extends LookupFilter.
        assertTrue(FilterFactory.createFilter(context, FilterType.I_MIA) instanceof LookupFilter);
    }

    /**
     * A null type must end in NullPointerException rather than some default filter.
     */
    @Test(expected = NullPointerException.class)
    public void noTypeThrows() {
        FilterFactory.createFilter(RuntimeEnvironment.getApplication(), null);
    }
}
