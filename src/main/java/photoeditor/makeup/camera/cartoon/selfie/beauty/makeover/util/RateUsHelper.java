/*
 * Decides when to show a rate-us dialog and handles its results. showRateUsIfNeeded either forces
 * the dialog and then restores the enabled flag, or, while the dialog is enabled, shows it at most
 * once every two days. It records the time and a show counter in default shared preferences. The
 * dialog listener turns off automatic prompts after feedback or a rating, keeps the chosen rating
 * in a static field and passes completion to an optional callback. Feedback opens an email chooser
 * whose body carries the rating and device details.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import lib.log.Logger;

import rateus.lib.dialog.listener.RateUsListener;

import tap.lib.rateus.dialog.RateUsDialog;

public class RateUsHelper
{

    /**
     * Holds the last selected rating (plus one) across dialogs; it is read when the feedback email
     * body is built.
     */
    private static int selectedRating = 0;
    private static final String RATE_US_TIMES_SHOWED_COUNT = "RATE_US_TIMES_SHOWED_COUNT";

    public static boolean showRateUsIfNeeded(Activity activity, boolean forced, @Nullable RateUsCallback callback) {
        // The dialog needs a support FragmentManager, so any other activity gets false and nothing
        // is shown.
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        if (forced) {
            // The enabled flag is saved, forced on for the show, and then restored as soon as show
            // returns, so a forced prompt doesn't change whether automatic prompts run.
            boolean isRateUsEnabled = RateUsDialog.isEnabled(activity);
            RateUsDialog.setEnabled(activity, true);
            // withCounter is false here, so forced shows never raise the counter or mark the
            // dialog as repeated.
            showRateUsDialog(activity, false, callback);
            RateUsDialog.setEnabled(activity, isRateUsEnabled);
            return true;
        }
        // rate us is disabled?
        if (!RateUsDialog.isEnabled(activity)) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // The default of -1 means never shown; the time elapsed since -1 is far more than two
        // days, so the first automatic prompt passes.
        long lastShowedRateUsDate = prefs.getLong("LAST_SHOWED_RATE_US_KEY", -1);
        if (!shouldShowRateUsByTime(lastShowedRateUsDate)) {
            return false;
        }
        showRateUsDialog(activity, true, callback);
        SharedPreferences.Editor editor = prefs.edit();
        // The time is stored after showing, so the next automatic prompt waits two days from now.
        editor.putLong("LAST_SHOWED_RATE_US_KEY", Calendar.getInstance().getTimeInMillis());
        editor.apply();
        return true;
    }

    private static void showRateUsDialog(Activity activity, boolean withCounter, @Nullable RateUsCallback callback) {
        RateUsDialog dialog = new RateUsDialog();
        dialog.setListener(new RateUsListener() {
            @Override
            public void onFeedback(String comments) {
                if (activity == null) {
                    return;
                }
                sendFeedbackEmail(activity, comments);
                // After feedback or a rating, automatic prompts stop; forced prompts still appear
                // because the forced path enables the dialog for the duration of the show.
                RateUsDialog.setEnabled(activity, false);
            }

            @Override
            public void onRated() {
                RateUsDialog.setEnabled(activity, false);
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onRatingSelected(int rating) {
                // The value is stored plus one, so a received 4 appears as "Rated: 5" in the
                // feedback email.
                selectedRating = (rating + 1);
            }
        });

        if (withCounter) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            int timesShowed = prefs.getInt(RATE_US_TIMES_SHOWED_COUNT, 0);
            SharedPreferences.Editor editor = prefs.edit();
            // The pre-increment stores and tests the new count: on the fourth automatic show the
            // count is 4, and from then on the dialog is marked as repeated.
            editor.putInt(RATE_US_TIMES_SHOWED_COUNT, ++timesShowed);
            editor.apply();

            dialog.setRepeated(timesShowed > 3);
        } else {
            dialog.setRepeated(false);
        }

        dialog.show(activity, ((FragmentActivity) activity).getSupportFragmentManager(), activity.getPackageName());
    }

    @SuppressWarnings("deprecation")
    private static String getAndroidSdkInfo() {
        try {
            String version = android.os.Build.VERSION.RELEASE;
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            return "Android SDK: " + sdkInt + " (" + version + ")";
        } catch (Exception e) {
            return "";
        }
    }

    private static final String[] supportEmails = {"support@mail.example", "support@mail.example"};

    /**
     * Called to email developer with the given message as the body of email.
     *
     * @param message body of the email
     */
    private static void sendFeedbackEmail(Activity activity, String message) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setDataAndType(Uri.parse("mailto:"), "message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, supportEmails);
        String appName = getAppName(activity);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, (appName + " Feedback"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, appendDeviceInfo(message));

        try {
            // If no app can handle the chooser, the ActivityNotFoundException becomes a short
            // toast instead of a crash.
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private static String capitalize(String s) {
        // Null or empty input gives ""; only the first character changes, so "pixel" becomes
        // "Pixel".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @SuppressWarnings("deprecation")
    private static String getAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            // A labelRes of 0 means the label is a plain string in nonLocalizedLabel; any
            // exception here, such as a null label, gives an empty name.
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception ex) {
            Logger.error(ex);
            return "";
        }
    }

    private static String appendDeviceInfo(String message) {
        try {
            // A null message gives an empty string with no details; otherwise the stored rating,
            // the SDK line, the device line and the fixed version string are appended.
            message = message == null ? "" : message
                    + "\n\nRated: " + selectedRating
                    + "\n" + getAndroidSdkInfo()
                    + "\n" + getDeviceInfo()
                    + "\nApplication version: 1.0.0";
        } catch (Exception ignored) {
        }
        return message;
    }

    public static boolean shouldShowRateUsByTime(long previousShowedRateUsTimeInMillis) {
        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, which fits in int before it is widened to long.
        long millisIn2Days = 2 * (24 * 3600 * 1000);
        Calendar cal = Calendar.getInstance();
        long currentTimeInMillis = cal.getTimeInMillis();
        // The test is inclusive, so exactly two days after the last show already qualifies, as
        // does the -1 that means never shown.
        boolean satisfy = (currentTimeInMillis - previousShowedRateUsTimeInMillis) >= millisIn2Days;
        Logger.debug("shouldShowRateUsByTime? %s", satisfy);
        return satisfy;
    }

    @SuppressWarnings("deprecation")
    private static String getDeviceInfo() {
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            String modelString = android.os.Build.MODEL;
            // When the model already starts with the manufacturer, only the model is used so the
            // name doesn't repeat; maker "m" with model "X1" gives "M X1".
            String model = modelString.startsWith(manufacturer) ?
                    capitalize(modelString) :
                    capitalize(manufacturer) + " " + modelString;

            return "Device: " + model;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Invoked from the dialog listener's onFinished when a callback was given.
     */
    public interface RateUsCallback{
        void onComplete();
    }
}
