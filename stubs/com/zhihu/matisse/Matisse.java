// Stand-in for zhihu Matisse's com.zhihu.matisse.Matisse, in the shape of the app's fork of it (the library is not
// served): the picking is done by the system's image picker, and the picked image is read back from its result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** The fork's way to show a hint at a view, or a message, from its picker screens. */
    public interface MessageListener {
        void onHint(View view, String message, Context context);

        void onMessage(View view, String message, Context context);
    }

    /** The fork hands each view that shows the user's pictures to this listener. */
    public interface SensitiveViewListener {
        void onSensitiveView(View view);
    }

    private static Context appContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    /** The system picker has no screens of the app, so the two listeners are never called. */
    public static Matisse from(Activity activity, MessageListener messageListener, SensitiveViewListener viewListener) {
        // obtainPathResult reads the context kept here, so it works only after from has been
        // called; Matisse's own reads its paths from the result Intent and needs no context.
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    /** The system picker is asked for image/* whatever the set holds. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity);
    }

    /**
     * Reads only the one Uri in getData(), where Matisse reads the list of picks it put in the
     * result's extras.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * Paths the app can read: a file Uri gives its own path; any other Uri's content is copied into the cache dir
     * (picked_0, picked_1, ..., written over on the next pick). A Uri that cannot be read gives no path.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            File file = new File(appContext.getCacheDir(), "picked_" + paths.size());
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                paths.add(file.getPath());
            } catch (IOException e) {
                Log.e("Matisse", "cannot read " + uri, e);
            }
        }
        return paths;
    }
}
