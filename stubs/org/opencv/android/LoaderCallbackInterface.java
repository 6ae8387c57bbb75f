// Stand-in for OpenCV for Android's org.opencv.android.LoaderCallbackInterface (the Android SDK is not served).
package org.opencv.android;

public interface LoaderCallbackInterface {
    /**
     * Lacks OpenCV's other status codes.
     */
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
