package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.e.a0;
import jp.co.cyberagent.android.gpuimage.e.a1;
import jp.co.cyberagent.android.gpuimage.e.b0;
import jp.co.cyberagent.android.gpuimage.e.c0;
import jp.co.cyberagent.android.gpuimage.e.d0;
import jp.co.cyberagent.android.gpuimage.e.e0;
import jp.co.cyberagent.android.gpuimage.e.f0;
import jp.co.cyberagent.android.gpuimage.e.h0;
import jp.co.cyberagent.android.gpuimage.e.i0;
import jp.co.cyberagent.android.gpuimage.e.j0;
import jp.co.cyberagent.android.gpuimage.e.k0;
import jp.co.cyberagent.android.gpuimage.e.l0;
import jp.co.cyberagent.android.gpuimage.e.m0;
import jp.co.cyberagent.android.gpuimage.e.n0;
import jp.co.cyberagent.android.gpuimage.e.o0;
import jp.co.cyberagent.android.gpuimage.e.p0;
import jp.co.cyberagent.android.gpuimage.e.q;
import jp.co.cyberagent.android.gpuimage.e.q0;
import jp.co.cyberagent.android.gpuimage.e.r;
import jp.co.cyberagent.android.gpuimage.e.r0;
import jp.co.cyberagent.android.gpuimage.e.s;
import jp.co.cyberagent.android.gpuimage.e.s0;
import jp.co.cyberagent.android.gpuimage.e.t;
import jp.co.cyberagent.android.gpuimage.e.t0;
import jp.co.cyberagent.android.gpuimage.e.u;
import jp.co.cyberagent.android.gpuimage.e.u0;
import jp.co.cyberagent.android.gpuimage.e.v;
import jp.co.cyberagent.android.gpuimage.e.v0;
import jp.co.cyberagent.android.gpuimage.e.w;
import jp.co.cyberagent.android.gpuimage.e.w0;
import jp.co.cyberagent.android.gpuimage.e.x;
import jp.co.cyberagent.android.gpuimage.e.x0;
import jp.co.cyberagent.android.gpuimage.e.y;
import jp.co.cyberagent.android.gpuimage.e.y0;
import jp.co.cyberagent.android.gpuimage.e.z;
import jp.co.cyberagent.android.gpuimage.e.z0;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.f.b.SepiaFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.f.b.SobelEdgeFilter;

/**
 * Builds a new object on every createFilter call. Types that read resources need a non-null
 * context.
 */
public class FilterFactory {

    /**
     * createFilter matches these constants by name, so reordering them changes nothing. A new
     * constant without a case reaches the default and throws IllegalStateException.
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
     * Every current constant has a case. A null type throws NullPointerException from the switch.
     * Types built through createFilterFromClass can return null.
     */
    public static u createFilter(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new jp.co.cyberagent.android.gpuimage.e.l_2(2.0f);
            case GRAYSCALE:
                return new x();
            case SHARPEN:
                s0 sharpness = new s0();
                sharpness.a(2f);
                return sharpness;
            case SEPIA:
                return new SepiaFilter();
            case SOBEL_EDGE_DETECTION:
                return new SobelEdgeFilter();
            case THREE_X_THREE_CONVOLUTION:
                jp.co.cyberagent.android.gpuimage.e.a_2 convolution = new jp.co.cyberagent.android.gpuimage.e.a_2();
                // The nine weights are written as three rows of three: columns -1, 0, 1, scaled
                // per row by 1, 2, 1. Each row sums to 0, so a uniform area gives 0.
                convolution.a(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                return convolution;
            case EMBOSS:
                return new r();
            case POSTERIZE:
                return new n0();
            case GAMMA:
                return new w(2.0f);
            case BRIGHTNESS:
                return new jp.co.cyberagent.android.gpuimage.e.e_2(1.5f);
            case INVERT:
                return new jp.co.cyberagent.android.gpuimage.e.j_2();
            case HUE:
                return new b0(90.0f);
            case PIXELATION:
                return new m0();
            case GPU_SKETCH:
                return new t0();
            case FILTER_GROUP:
                // LinkedList keeps insertion order, so v receives the three entries in the order
                // added here.
                List<u> filters = new LinkedList<u>();
                filters.add(new jp.co.cyberagent.android.gpuimage.e.l_2());
                filters.add(new jp.co.cyberagent.android.gpuimage.e.o());
                filters.add(new x());
                return new v(filters);
            case SATURATION:
                return new q0(1.0f);
            case EXPOSURE:
                return new t(0.0f);
            case HIGHLIGHT_SHADOW:
                return new z(0.0f, 1.0f);
            case MONOCHROME:
                return new h0(1.0f,
                        new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case OPACITY:
                return new k0(1.0f);
            case RGB:
                return new o0(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                return new a1(5000.0f, 0.0f);
            case VIGNETTE:
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new z0(centerPoint, new float[]{0.0f, 0.0f, 0.0f},
                        0.3f, 0.75f);
            case TONE_CURVE:
                x0 toneCurve = new x0();
                // Opens R.raw.tone_cuver_sample through context and hands the stream straight to
                // x0.
                toneCurve.a(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                return toneCurve;
            case BLEND_DIFFERENCE:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.n.class);
            case BLEND_SOURCE_OVER:
                return createFilterFromClass(context, v0.class);
            case BLEND_COLOR_BURN:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.h_2.class);
            case BLEND_COLOR_DODGE:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.i_2.class);
            case BLEND_DARKEN:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.m.class);
            case BLEND_DISSOLVE:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.p.class);
            case BLEND_EXCLUSION:
                return createFilterFromClass(context, s.class);
            case BLEND_HARD_LIGHT:
                return createFilterFromClass(context, y.class);
            case BLEND_LIGHTEN:
                return createFilterFromClass(context, c0.class);
            case BLEND_ADD:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.c_2.class);
            case BLEND_DIVIDE:
                return createFilterFromClass(context, q.class);
            case BLEND_MULTIPLY:
                return createFilterFromClass(context, i0.class);
            case BLEND_OVERLAY:
                // Unlike the other blend types, this one is built directly and is given
                // lookup_amatorka rather than ic_launcher. It therefore never returns null.
                y0 overlay = new l0();
                overlay.a(BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.lookup_amatorka));
                return overlay;
            case BLEND_SCREEN:
                return createFilterFromClass(context, r0.class);
            case BLEND_ALPHA:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.d_2.class);
            case BLEND_COLOR:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.g_2.class);
            case BLEND_HUE:
                return createFilterFromClass(context, a0.class);
            case BLEND_SATURATION:
                return createFilterFromClass(context, p0.class);
            case BLEND_LUMINOSITY:
                return createFilterFromClass(context, f0.class);
            case BLEND_LINEAR_BURN:
                return createFilterFromClass(context, d0.class);
            case BLEND_SOFT_LIGHT:
                return createFilterFromClass(context, u0.class);
            case BLEND_SUBTRACT:
                return createFilterFromClass(context, w0.class);
            case BLEND_CHROMA_KEY:
                return createFilterFromClass(context, jp.co.cyberagent.android.gpuimage.e.f_2.class);
            case BLEND_NORMAL:
                return createFilterFromClass(context, j0.class);
            case LOOKUP_AMATORKA:
                // A new bitmap is decoded from the drawable on every call.
                y0 amatorka = new e0();
                amatorka.a(BitmapFactory.decodeResource(context
                        .getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            // The I_ constants map to classes whose names do not always match them. For example,
            // I_ISABELLA builds EarlyBirdFilter and I_AVERY builds ToasterFilter. Edit by case,
            // not by name.
            case I_NEUTRAL:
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
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Instantiates filterClass by reflection, so it needs an accessible no-argument constructor.
     * Any exception is passed to l.a.a_2.a and null is returned, so callers must handle null for
     * these blend types.
     */
    private static u createFilterFromClass(Context context, Class<? extends y0> filterClass) {
        try {
            y0 filter = filterClass.newInstance();
            // ic_launcher is decoded again on every call. BitmapFactory.decodeResource returns
            // null if decoding fails, and that value is passed on unchecked.
            filter.a(BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.ic_launcher));
            return filter;
        } catch (Exception e) {
            l.a.a_2.a(e);
            return null;
        }
    }

}
