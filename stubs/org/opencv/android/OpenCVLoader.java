// Stand-in for OpenCV for Android's org.opencv.android.OpenCVLoader: loads the natives of the served openpnp build.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "OpenCV natives not loaded", e);
            return false;
        }
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        if (!initDebug()) {
            return false;
        }
        // Calls back synchronously, before returning; OpenCV's calls back later, from its manager
        // service.
        callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        return true;
    }
}
