package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.os.Build;

/**
 * Wrapper for SDK version
 */
public class SdkVersion {

    /**
     * Is this device of this Android version, specified here, or newer?
     *
     * @return True if API version of the device is this (JELLY_BEAN_MR1) or above
     */
    public static boolean isApi17OrLater() {
        // JELLY_BEAN_MR1 is API level 17. Callers use this to guard calls that only exist from
        // that level on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
