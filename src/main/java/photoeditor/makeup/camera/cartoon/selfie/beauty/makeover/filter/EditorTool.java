/*
 * Gives each editing tool a fixed set of FeatureMode flags and lets callers test a tool for one
 * flag. A constant that lists flags in parentheses goes through the varargs constructor, which
 * copies them into that constant's own list. A constant with no parentheses keeps an empty list.
 * hasFeature is the only read path, and nothing else touches the list, so a tool's flags change
 * only by editing its argument list here.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import java.util.ArrayList;
import java.util.Collections;

public enum EditorTool {
    TEETH_WHITENING_MANUAL(FeatureMode.SPARK_ANIMATION, FeatureMode.AUTO_FACE_ZOOM_IN,
            FeatureMode.AUTO_OR_MANUAL_MODE, FeatureMode.SHOW_LOADING, FeatureMode.TAB_MODE, FeatureMode.SEEKBAR_LOWER_BOUND),
    SMOOTH(FeatureMode.SPARK_ANIMATION, FeatureMode.AUTO_FACE_ZOOM_IN,
            FeatureMode.AUTO_OR_MANUAL_MODE, FeatureMode.SHOW_LOADING, FeatureMode.TAB_MODE, FeatureMode.SEEKBAR_LOWER_BOUND),
    /**
     * RESHAPE carries only SEEKBAR_LOWER_BOUND, so hasFeature(TAB_MODE) is false for it, unlike
     * SMOOTH above.
     */
    RESHAPE(FeatureMode.SEEKBAR_LOWER_BOUND),
    DETAILS_FILTER(FeatureMode.SPARK_ANIMATION,FeatureMode.AUTO_OR_MANUAL_MODE, FeatureMode.SHOW_LOADING,FeatureMode.TAB_MODE, FeatureMode.SEEKBAR_LOWER_BOUND),
    BLEMISH(FeatureMode.TAB_MODE, FeatureMode.SEEKBAR_LOWER_BOUND),
    /**
     * Constants without parentheses, such as TRANSFORM, CROP and FILTERS, use the no-argument
     * constructor, so hasFeature returns false for every mode.
     */
    TRANSFORM,
    BLUR(FeatureMode.TAB_MODE, FeatureMode.SEEKBAR_LOWER_BOUND),
    CROP,
    FILTERS,
    LIP_COLOR(FeatureMode.SPARK_ANIMATION, FeatureMode.PREMIUM_BADGE, FeatureMode.FACE_TUNE_MODE,
            FeatureMode.AUTO_FACE_ZOOM_IN,  FeatureMode.TAB_MODE),
    EYE_COLOR(FeatureMode.SPARK_ANIMATION, FeatureMode.PREMIUM_BADGE, FeatureMode.FACE_TUNE_MODE,
            FeatureMode.AUTO_FACE_ZOOM_IN,  FeatureMode.TAB_MODE),
    EYE_RED(FeatureMode.SPARK_ANIMATION,  FeatureMode.AUTO_FACE_ZOOM_IN),
    EYE_SCALE(FeatureMode.AUTO_OR_MANUAL_MODE, FeatureMode.TAB_MODE),
    EYE_BAG(FeatureMode.SPARK_ANIMATION,  FeatureMode.AUTO_FACE_ZOOM_IN),
    EYE_BRIGHTEN(FeatureMode.SPARK_ANIMATION,  FeatureMode.AUTO_FACE_ZOOM_IN),
    EYE_LASH(FeatureMode.SPARK_ANIMATION, FeatureMode.FACE_TUNE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),
    EYE_LINER(FeatureMode.SPARK_ANIMATION, FeatureMode.FACE_TUNE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN,  FeatureMode.TAB_MODE),
    EYE_DOUBLE_LID(FeatureMode.SPARK_ANIMATION, FeatureMode.FACE_TUNE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN),
    EYE_BROW(FeatureMode.SPARK_ANIMATION, FeatureMode.AUTO_FACE_ZOOM_IN,  FeatureMode.TAB_MODE),
    EYE_SHADOW(FeatureMode.SPARK_ANIMATION, FeatureMode.FACE_TUNE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),
    //face makeup
    MAGIC(FeatureMode.SPARK_ANIMATION, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.SHOW_LOADING),
    FACE_SKIN(FeatureMode.SPARK_ANIMATION,FeatureMode.AUTO_FACE_ZOOM_IN,
            FeatureMode.AUTO_OR_MANUAL_MODE, FeatureMode.TAB_MODE, FeatureMode.SEEKBAR_LOWER_BOUND),
    //face retouch
    FACE_RESHAPE(FeatureMode.TAB_MODE),
    /**
     * The five tools from NOSE to SLIM share the same three flags, and FACE_RESHAPE_MODE appears
     * on these five and no other constant.
     */
    NOSE(FeatureMode.FACE_RESHAPE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),
    EYE(FeatureMode.FACE_RESHAPE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),
    EYEBROW_RESHAPE(FeatureMode.FACE_RESHAPE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),
    LIPS(FeatureMode.FACE_RESHAPE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),
    SLIM(FeatureMode.FACE_RESHAPE_MODE, FeatureMode.AUTO_FACE_ZOOM_IN, FeatureMode.TAB_MODE),

    STICKER,

    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    VIGNETTE,
    TEMPERATURE,

    GRAIN,
    SHADOW,
    HIGHLIGHTS;

    /**
     * One list per constant, filled once during construction and only read afterwards.
     */
    private ArrayList<FeatureMode> features = new ArrayList<>();

    EditorTool() {
    }

    /**
     * Modes are appended in the order given. A mode passed twice is stored twice, and hasFeature
     * still just reports true.
     */
    EditorTool(FeatureMode... modes) {
        Collections.addAll(features, modes);
    }

    /**
     * Linear search through at most six entries. A null argument gives false because no constant
     * stores null.
     */
    public boolean hasFeature(FeatureMode feature) {
        return features.contains(feature);
    }
}
