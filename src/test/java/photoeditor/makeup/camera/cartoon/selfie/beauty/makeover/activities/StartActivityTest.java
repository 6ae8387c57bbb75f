/*
 * Drives the start screen under Robolectric from each of its entries: a demo picture, the gallery
 * picker, the settings link, the first-start onboarding and the return after a save. Each test
 * checks the Intent the screen starts. The two picture tests then hand that Intent to Editor.open
 * and read the face count and lock from the shared FaceEditState singleton, so they depend on
 * detection having run during that open.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.OnboardingDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    /**
     * Runs before every test. The onboarding test sets the first-enter flag back to true itself,
     * after this has run.
     */
    @Before
    public void notTheFirstStart() {
        Editor.notTheFirstStart();
    }

    @Test
    public void aDemoPictureOpensTheEditorWithItsFaceFound() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before they are read.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LinearLayout demos = start.findViewById(R.id.ll_demo_pictures);
        assertEquals(3, demos.getChildCount());

        // The second of the three children, index 1, is expected to carry demo_face_2.
        demos.getChildAt(1).performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue, so a second call
        // would not see it again.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so true here shows the extra was really set. The gallery test
        // below uses the opposite default for the same reason.
        assertTrue(next.getBooleanExtra("USED_DEMO_PIC", false));
        assertEquals(R.drawable.demo_face_2, next.getIntExtra("DEMO_PIC_RES", 0));

        MainActivity editor = Editor.open(next);
        assertEquals(1, FaceEditState.getInstance().getFaceCount());
        assertTrue(FaceEditState.getInstance().isLocked());
        assertEquals(400, Editor.shown(editor).getWidth());
        assertEquals(500, Editor.shown(editor).getHeight());
    }

    @Test
    public void aGalleryPictureComesThroughThePicker() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.iv_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(9999, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File picked = Editor.file("picked.png", Editor.picture(new RectF(100, 100, 300, 400)));
        // The shadow routes the result to onActivityResult by matching the picker's Intent, as if
        // the user had chosen the file just written.
        shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("USED_DEMO_PIC", true));
        assertEquals(picked.getPath(), next.getStringExtra("URI_PIC_PATH"));

        Editor.open(next);
        assertEquals(1, FaceEditState.getInstance().getFaceCount());
        assertTrue(FaceEditState.getInstance().isLocked());
    }

    @Test
    public void theFirstStartShowsTheOnboardingAndSettingsOpenTheirScreen() {
        // Set before the activity is built, so that its creation sees a first start.
        AppPrefs.setFirstEnterApp(Editor.context(), true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(Editor.dialog(OnboardingDialog.class));

        start.findViewById(R.id.tv_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromASaveItOffersTheRateUsDialog() {
        Intent saved = new Intent(Editor.context(), StartActivity.class).putExtra("USER_SAVED_IMAGE", true);
        Robolectric.buildActivity(StartActivity.class, saved).setup();
        // Idles the main looper so that work the activity posted during setup, here the dialog,
        // has run before the latest dialog is read.
        Editor.idle();
        assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
