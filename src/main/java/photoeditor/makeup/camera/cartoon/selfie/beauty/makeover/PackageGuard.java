/*
 * Checks at construction whether the app's package name matches an expected value, and shuts the
 * app down shortly after if it does not. The name is UTF-8 encoded, converted to Base64 and tested
 * for a fixed substring. On a mismatch, a delayed task kills the process and finishes the
 * activity.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PackageGuard {
    private Context mContext;
    String packageName;

    public PackageGuard(Context context) {
        mContext = context;
        // The check runs as soon as the object is built; there is no separate call to make.
        lib();
    }

    public void lib() {
        // package name
        packageName = mContext.getPackageName();
        // encode to Base64
        byte[] data = new byte[0];
        try {
            data = packageName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // DEFAULT adds a trailing line break. The test below is a substring match, so that break
        // has no effect, and only the encoded fragment needs to appear.
        String sBase64EncodedString = Base64.encodeToString(data, Base64.DEFAULT);
        if (!sBase64EncodedString.contains("cGhvdG9lZGl0b3IubWFrZXVwLmNhb")) {
            Log.d("REGG_IN", sBase64EncodedString);
            // Handler() binds to the constructing thread's Looper, so this must be built on a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // Casts mContext to Activity, so the guard expects to be created with an
                    // activity context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((Activity) mContext).finishAffinity();
                    } else {
                        ((Activity) mContext).finish();
                    }
                    System.exit(0);
                }
            }, 100);
        } else {
            Log.d("REGG_OUT", sBase64EncodedString);
        }
    }
}
