// Stand-in for OpenCV for Android's org.opencv.android.BaseLoaderCallback (the Android SDK is not served).
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        // Logs every status as a failure, even SUCCESS, which OpenCV's ignores.
        Log.e("OpenCVLoader", "OpenCV loading failed, status " + status);
    }
}
