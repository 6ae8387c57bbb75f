/*
 * Shows a cancelable alert saying no face was found, with a single OK button; the caller's dismiss
 * listener runs however the alert closes.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class NoFaceDialog {

    public static void show(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("\uD83D\uDEAB\uD83E\uDDD0 Oops...");
        builder.setMessage(R.string.msg_no_face);
        // The listener hears of every dismissal: OK, back or a tap outside.
        builder.setOnDismissListener(onDismissListener);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Dismiss only while the activity is still alive; once it is finishing, the OK tap
            // leaves the dialog as it is.
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
