/*
 * Inspects screen geometry. It compares the system status bar height with a standard 24dp to
 * decide whether the display has a notch, logs display cutout rectangles on API 28 and above, and
 * converts dp to pixels using the system display metrics.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import lib.log.Logger;

public class StatusBarUtils
{

    public static boolean hasNotch(Context context) {
        int statusBarHeight = 0;
        // Looks up the framework dimension by name; an id of 0 means it wasn't found, so the
        // height stays 0 and the result is no notch.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        Logger.debug("statusBarHeight %s", statusBarHeight);
        // dpToPixel uses the system metrics, not the context's; at 440 dpi, 24 * 440 / 160 = 66
        // px.
        int normalStatusBarHeight = StatusBarUtils.dpToPixel(24);
        Logger.debug("dpToPixel 24dp == %s pixel", normalStatusBarHeight);

        Logger.debug("notch height on device is %s - %s = %s", statusBarHeight, normalStatusBarHeight,
                statusBarHeight - normalStatusBarHeight);

        // check if notch exists on device
        if (statusBarHeight > normalStatusBarHeight) {
            RelativeLayout.LayoutParams relativeLayoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            relativeLayoutParams.setMargins(0, statusBarHeight, 0, 0);
            // A status bar taller than 24dp counts as a notch, so a 96 px bar against 66 px
            // returns true.
            return true;
        }

        return false;
    }

    public static void logDisplayCutout(Activity activity) {
        // DisplayCutout and its insets exist only from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            // Root insets are null until the decor view is attached, so an early call only logs
            // null.
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            Logger.debug("rootWindowInsets %s", rootWindowInsets);
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                Logger.debug("displayCutout %s", displayCutout);
                if (displayCutout != null) {
                    Logger.debug("displayCutout.getBoundingRects %s", displayCutout.getBoundingRects());
                }
            }
        }
    }

    public static int dpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // densityDpi / 160 is the density scale and Math.round picks the nearest pixel; 1.5dp at
        // 480 dpi is 4.5, which rounds to 5 px.
        int px = Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

}
