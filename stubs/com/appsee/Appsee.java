// Stand-in for Appsee's com.appsee.Appsee session analytics (not served): records nothing, only logs.
package com.appsee;

import android.util.Log;
import android.view.View;

public class Appsee {
    public static void start() {
        Log.i("Appsee", "start");
    }

    public static void stop() {
        Log.i("Appsee", "stop");
    }

    public static void markViewAsSensitive(View view) {
        Log.i("Appsee", "markViewAsSensitive " + view);
    }
}
