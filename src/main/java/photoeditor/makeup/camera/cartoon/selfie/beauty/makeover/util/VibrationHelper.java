/*
 * Vibrates for a duration in milliseconds through one Vibrator, cached in a static field from the
 * first context passed in.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper {
    private static Vibrator vibrator = null;

    public static void vibrate(Context context, int duration) {
        if (vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // -1 is VibrationEffect.DEFAULT_AMPLITUDE. API 26 and newer take an effect object,
            // while older levels take the duration directly.
            VibrationEffect vibe = VibrationEffect.createOneShot(duration,-1);
            vibrator.vibrate(vibe);
        } else {
            vibrator.vibrate(duration);
        }
    }

    public static void cancelVibration() {
        // Does nothing before the first vibrate call.
        if (vibrator != null)
            vibrator.cancel();
    }
}
