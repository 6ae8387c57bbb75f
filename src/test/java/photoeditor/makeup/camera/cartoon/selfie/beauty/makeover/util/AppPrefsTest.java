/*
 * Checks AppPrefs subscription handling: setting a subscription id derives the premium end date,
 * and checkPremiumExpiry then keeps or drops premium by that date. Dates are compared as
 * yyyy-MM-dd days in the default locale.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    private static String inYears(int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void yearSubscriptionRunsAYearAndAnUnknownOneEndsToday() {
        Context c = RuntimeEnvironment.getApplication();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Premium is switched on first, so each expiry check has a status to keep or drop.
        AppPrefs.setPremium(c, true);

        AppPrefs.setPremiumSubscription(c, "photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.year.andtrial");
        // The year product id ends one year from today, and a date still ahead leaves premium on.
        assertEquals(inYears(1), day.format(AppPrefs.getPremiumDate(c)));
        AppPrefs.checkPremiumExpiry(c);
        assertTrue(AppPrefs.isUserPremium(c));

        AppPrefs.setPremiumSubscription(c, "unknown");
        // An unrecognised id ends today, and the expiry check then drops premium.
        assertEquals(inYears(0), day.format(AppPrefs.getPremiumDate(c)));
        AppPrefs.checkPremiumExpiry(c);
        assertFalse(AppPrefs.isUserPremium(c));
    }
}
