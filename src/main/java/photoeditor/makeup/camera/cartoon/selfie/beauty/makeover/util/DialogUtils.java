/*
 * Puts a dialog's window into immersive full-screen mode by setting system UI visibility flags on
 * its decor view, so the status bar and navigation bar are hidden while the dialog shows.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import lib.log.Logger;

public class DialogUtils
{

    /**
     * hide the status bar and the navigation bar, as full screen experience
     * @param dialog dialog to manipulate
     */
    public static void hideSystemUI(@NonNull Dialog dialog) {
        Logger.debug("hideSystemUI in dialog: %s", dialog.getClass().getSimpleName());
        Window window = dialog.getWindow();
        // With no window there is nothing to set the flags on, so the call then only logs.
        if (window != null) {
            // The LAYOUT_* flags let the content draw behind the hidden bars, and IMMERSIVE keeps
            // the bars hidden until the user swipes in from an edge.
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

    }
}
