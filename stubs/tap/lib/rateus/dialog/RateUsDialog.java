// Stand-in for the rate-us dialog library's tap.lib.rateus.dialog.RateUsDialog (the library is not served): a plain
// AlertDialog with a choice of one to five stars. Four or five stars open the app's store page and count as rated;
// fewer go to onFeedback with no comment (the app then opens its feedback mail). Closing the dialog in any way ends
// with onFinished.
package tap.lib.rateus.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import rateus.lib.dialog.listener.RateUsListener;

public class RateUsDialog {
    private static final String PREFS = "rate_us_dialog";
    private static final String ENABLED = "enabled";

    private RateUsListener listener;
    private boolean repeated;

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ENABLED, enabled).apply();
    }

    public void setListener(RateUsListener listener) {
        this.listener = listener;
    }

    /** A repeated showing also offers "Never", which turns the dialog off. */
    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }

    /** The dialog is a plain AlertDialog, so the fragment manager is not needed. */
    public void show(Activity activity, FragmentManager fragmentManager, String packageName) {
        String[] stars = {"\u2605", "\u2605\u2605", "\u2605\u2605\u2605", "\u2605\u2605\u2605\u2605", "\u2605\u2605\u2605\u2605\u2605"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setItems(stars, (dialog, which) -> {
                    listener.onRatingSelected(which);
                    if (which >= 3) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException ignored) {
                        }
                        listener.onRated();
                    } else {
                        listener.onFeedback("");
                    }
                })
                .setNegativeButton("Later", null)
                .setOnDismissListener(dialog -> listener.onFinished());
        if (repeated) {
            builder.setNeutralButton("Never", (dialog, which) -> setEnabled(activity, false));
        }
        builder.show();
    }
}
