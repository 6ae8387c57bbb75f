// Stand-in for androidx.percentlayout.widget.PercentLayoutHelper (percentlayout is not served): holds the two percent
// values the app reads and writes, and applies them to a child's layout params before it is measured.
package androidx.percentlayout.widget;

import android.util.AttributeSet;
import android.view.ViewGroup;

public class PercentLayoutHelper {

    /** Fractions of the parent's height; -1 means not set. */
    public static class PercentLayoutInfo {
        public float heightPercent = -1f;
        public float bottomMarginPercent = -1f;

        /**
         * Only layout_heightPercent and layout_marginBottomPercent are read here; the library's
         * helper also takes width, the other margins and aspect ratio from the attributes.
         */
        PercentLayoutInfo(AttributeSet attrs) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("layout_heightPercent".equals(attrs.getAttributeName(i))) {
                    heightPercent = fraction(attrs.getAttributeValue(i));
                } else if ("layout_marginBottomPercent".equals(attrs.getAttributeName(i))) {
                    bottomMarginPercent = fraction(attrs.getAttributeValue(i));
                }
            }
        }

        /** A fraction attribute reads back as e.g. "25.0%". */
        private static float fraction(String value) {
            return Float.parseFloat(value.replace("%", "")) / 100f;
        }

        void fillLayoutParams(ViewGroup.MarginLayoutParams params, int parentHeight) {
            if (heightPercent >= 0) {
                params.height = Math.round(parentHeight * heightPercent);
            }
            if (bottomMarginPercent >= 0) {
                params.bottomMargin = Math.round(parentHeight * bottomMarginPercent);
            }
        }
    }
}
