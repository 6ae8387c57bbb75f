// Stand-in for SuperToasts' com.github.johnpersano.supertoasts.library.utils.PaletteUtils (the library is not served).
package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

public class PaletteUtils {
    /** color is a hex RGB string without '#', e.g. "F44336". */
    public static int getSolidColor(String color) {
        return Color.parseColor("#" + color);
    }
}
