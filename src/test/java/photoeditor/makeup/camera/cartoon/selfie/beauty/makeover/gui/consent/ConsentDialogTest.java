/*
 * Opens the consent dialog from SettingActivity's list and checks that Yes turns the recording
 * preference on and logs "start", while No turns it off and logs "stop". ask and choose drive the
 * UI and assert that the dialog is shown and then dismissed. ShadowLog keeps every message under
 * the tag in order, so the second check sees both entries.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.SettingActivity;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ConsentDialogTest {

    // Settings, Session Analytics: the consent dialog as StartupUtils shows it.
    private static ConsentDialog ask(SettingActivity activity) {
        ListView list = activity.findViewById(R.id.lv_setting);
        // Position 1 is the row that opens the dialog. performItemClick with its child view,
        // position and id fires the list's item listener as a tap would.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Found by the tag equal to the class name, so a dialog shown under any other tag would
        // come back null here.
        ConsentDialog dialog = (ConsentDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ConsentDialog.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        // Not cancelable, so the dialog can only close through one of its buttons.
        assertFalse(dialog.isCancelable());
        // Settings, like every caller, passes payed = true, so no premium button is offered.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.consent_pay).getVisibility());
        return dialog;
    }

    private static void choose(SettingActivity activity, ConsentDialog dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once idled, the dismissed fragment is gone from the manager and the tag lookup finds
        // nothing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ConsentDialog.class.getName()));
    }

    private static List<String> appsee() {
        // Collects only the message texts logged under this tag, in logging order.
        return ShadowLog.getLogsForTag("Appsee").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void yesStartsTheRecordingAndNoStopsIt() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fresh preferences start with recording off.
        assertFalse(AppPrefs.isAppseeEnabled(activity));

        choose(activity, ask(activity), R.id.consent_yes);
        assertTrue(AppPrefs.isAppseeEnabled(activity));
        // Yes both sets the preference and logs a single start.
        assertEquals(List.of("start"), appsee());

        choose(activity, ask(activity), R.id.consent_no);
        assertFalse(AppPrefs.isAppseeEnabled(activity));
        // The log accumulates over the whole test, so No adds stop after start rather than
        // replacing it.
        assertEquals(List.of("start", "stop"), appsee());
    }
}
