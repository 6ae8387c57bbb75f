/*
 * Opens SettingActivity and taps its four list rows in order, checking each title and what the tap
 * does. Restore shows a no-purchase toast, analytics shows the consent dialog fragment, rating
 * opens a store page, and the version row starts nothing. open and tapRow drain the main looper
 * after each action so posted work has run before the checks. A second test destroys the activity
 * and checks that a delayed immersive-mode call no longer reaches its window.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.consent.ConsentDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapRow(SettingActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lv_setting);
        // performItemClick returns true only when an item click listener handles it, so an
        // unhandled row fails here. Rows are read by child index, which works because all four are
        // laid out.
        assertTrue(list.performItemClick(list.getChildAt(row), row, row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(SettingActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lv_setting);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title_setting)).getText().toString();
    }

    @Test
    public void eachItemDoesWhatItsTitleSays() {
        SettingActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_setting);
        assertEquals(4, list.getChildCount());
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());

        // Restore purchases: without the store nothing is owned, and the screen says so.
        assertEquals(activity.getString(R.string.restore_purchase), title(activity, 0));
        tapRow(activity, 0);
        assertEquals(activity.getString(R.string.premium_no_purchase), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Session analytics: the consent dialog.
        assertEquals("Session Analytics", title(activity, 1));
        tapRow(activity, 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ConsentDialog.class.getName())
                instanceof ConsentDialog);

        // Rate the app: the store page.
        assertEquals(activity.getString(R.string.rate_app), title(activity, 2));
        shadowOf(activity).clearNextStartedActivities();
        tapRow(activity, 2);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // The version row does nothing.
        assertEquals(activity.getString(R.string.version) + " 1.0.0 (238)", title(activity, 3));
        tapRow(activity, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The toolbar's up arrow closes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerSetsTheImmersiveMode() {
        AppPrefs.setFirstEditImage(RuntimeEnvironment.getApplication(), false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // After setup the screen has set system UI flags on the window.
        assertTrue(decor.getSystemUiVisibility() != 0);
        controller.pause().stop().destroy();
        decor.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Flags are cleared by hand after destroy and three seconds are run. They stay 0 only if
        // no delayed call still sets them on the destroyed screen.
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
