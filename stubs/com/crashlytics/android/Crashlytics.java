// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served): the app's crash-report lines go to the
// Android log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
