/*
 * True when the running device reports API level 14, Ice Cream Sandwich, or newer.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.os.Build;

public class SdkUtils {
    public static boolean isApi14OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
