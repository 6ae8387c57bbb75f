/*
 * Keeps app flags and premium state in the default SharedPreferences: first-launch and first-edit
 * flags, an enabled flag paired with an asked flag, a use counter, per-tool help flags, and a
 * premium flag with an expiry day. setPremiumSubscription stores an expiry day computed from the
 * current time and the plan ID. checkPremiumExpiry later compares the current time with that day
 * and clears the premium flag once it has passed. Writes use apply(), which updates memory at once
 * and disk in the background, so a read right after a write in the same process sees the new
 * value.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;

public class AppPrefs {


    // Premium
    private static final String PREMIUM_DATE = "PREMIUM_DATE";
    private static final String IS_PREMIUM = "IS_PREMIUM";

    private static SharedPreferences getPrefs(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context);
    }



    public static void setAppseeEnabled(Context c, boolean enabled) {

        // Both keys go into one editor, so storing the enabled value also records that the choice
        // was made, whether it is true or false.
        getPrefs(c).edit().putBoolean("appsee_enabled", enabled).putBoolean("appsee_asked", true).apply();
    }

    public static boolean isAppseeEnabled(Context c) {

        return getPrefs(c).getBoolean("appsee_enabled", false);
    }

    private static final String FIRST_ENTER_APP = "FIRST_ENTER_APP";
    public static boolean isFirstEnterApp(Context c) {

        // Defaults to true, so a fresh install reports a first launch until setFirstEnterApp(c,
        // false) is stored.
        return getPrefs(c).getBoolean(FIRST_ENTER_APP, true);
    }

    private static final String FIRST_EDIT_IMAGE = "FIRST_EDIT_IMAGE";
    public static boolean isFirstEditImage(Context c) {

        return getPrefs(c).getBoolean(FIRST_EDIT_IMAGE, true);
    }

    public static boolean isUserPremium(Context c) {

        boolean isPremium = getPrefs(c).getBoolean(IS_PREMIUM, false);
        Logger.debug("isUserPremium? %s", isPremium);
        return isPremium;
    }

    private static final String MAGIC_USE_TIMES = "MAGIC_USE_TIMES";
    public static void setMagicUseTimes(Context c, int times) {

        getPrefs(c).edit().putInt(MAGIC_USE_TIMES, times).apply();
    }


    public static void setFirstEnterApp(Context c, boolean flag) {

        getPrefs(c).edit().putBoolean(FIRST_ENTER_APP, flag).apply();
    }


    public static void setFirstEditImage(Context c, boolean flag) {

        getPrefs(c).edit().putBoolean(FIRST_EDIT_IMAGE, flag).apply();
    }

    public static void setPremium(Context c, boolean bool) {

        getPrefs(c).edit().putBoolean(IS_PREMIUM, bool).apply();
    }

    public static Date getPremiumDate(Context c) {

        // Fallback when no date is stored or parsing fails: the current time. checkPremiumExpiry
        // builds its own now before calling here, so this fallback is never earlier than that, and
        // a premium flag with no readable date is kept.
        Date result = new Date();
        String dateStr = getPrefs(c).getString(PREMIUM_DATE, "");

        if ((dateStr == null) || dateStr.equals("")) {

            return result;
        }

        // Must match the pattern setPremiumSubscription writes with; the parsed Date is local
        // midnight at the start of the stored day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {

            result = format.parse(dateStr);
        } catch (ParseException e) {

            Logger.error(e);
        }

        return result;
    }

    public static void setPremiumSubscription(Context c, String subscription) {

        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // A null subscription throws NullPointerException from the String switch. An ID matching
        // no case leaves the calendar at now, so the stored day is today, which parses to today's
        // midnight and lets the next checkPremiumExpiry clear the flag at once.
        switch (subscription) {

            case "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.month.subscription":
                // Calendar clamps the day of month, so a purchase on the 31st lands on the last
                // day of a shorter following month.
                calendar.add(Calendar.MONTH, 1);
                break;
            case "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.subscription":
            case "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial":
                calendar.add(Calendar.YEAR, 1);
                break;
            case "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.half.year.subscription":
                calendar.add(Calendar.MONTH, 6);
                break;
        }

        Date datePremium = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strFormat = simpleDateFormat.format(datePremium);
        // Only the day is kept and the time of purchase is dropped, so expiry falls at the start
        // of that day rather than at the purchase hour.
        getPrefs(c).edit().putString(PREMIUM_DATE, strFormat).apply();
    }

    public static int getMagicUseTimes(Context c) {

        return getPrefs(c).getInt(MAGIC_USE_TIMES, 0);
    }

    public static void checkPremiumExpiry(Context c) {

        if (isUserPremium(c)) {
            Date dateNow = new Date();
            Date datePremium = getPremiumDate(c);
            Logger.debug("dateNow %s, datePremium %s", dateNow, datePremium);
            if (dateNow.after(datePremium)) {

                Logger.debug("dateNow is after datePremium");
                setPremium(c, false);
            }
        }
    }


    /**
     * The key is the enum constant's name, so renaming a constant drops its stored flag. A null
     * tool never counts as shown.
     */
    public static boolean isHelpShown(Context c, EditorTool tool) {

        if (tool == null) return false;
        return getPrefs(c).getBoolean(tool.name(), false);
    }

    public static void setHelpShown(Context c, EditorTool tool) {

        if (tool == null) return;
        getPrefs(c).edit().putBoolean(tool.name(), true).apply();
    }
}
