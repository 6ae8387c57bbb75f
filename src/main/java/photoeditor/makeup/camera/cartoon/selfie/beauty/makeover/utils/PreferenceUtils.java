/*
 * Returns the app's default SharedPreferences for a context, the one place where the preference
 * file is looked up.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * The default SharedPreferences file, the one AppPrefs keeps its values in.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
