/*
 * Tests SaveActivity against a fixed edit placed in FaceEditState before each test: a 90 by 70 red
 * bitmap with a blue top-left pixel. assertIsTheEdit recognises that edit in any written file by
 * its size and those two pixels. Opening the activity with DEMO_PIC_RES false saves at once into
 * FileUtils.directoryPath, so tests compare file counts around the open and pick the newest file.
 * The remaining tests follow the share buttons, the edit-another flow through the picker, and the
 * route to the app settings after a denied permission, reading request codes and intents from the
 * activity's shadow.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

    @Before
    public void leaveAnEdit() {
        // As the editor leaves it: a red picture with a blue corner.
        Bitmap picture = Bitmap.createBitmap(90, 70, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // A lone blue corner makes a flipped, rotated or cropped save fail the check at (0, 0).
        picture.setPixel(0, 0, Color.BLUE);
        FaceEditState.getInstance().setResultBitmap(picture);
    }

    // As MainActivity starts it: request 303, DEMO_PIC_RES as a boolean.
    private static SaveActivity open(boolean demoPic) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
        intent.putExtra("DEMO_PIC_RES", demoPic);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    private static void assertIsTheEdit(String path) {
        // decodeFile gives null for a missing or unreadable file, so the null check fails first
        // instead of a later call.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        assertEquals(90, saved.getWidth());
        assertEquals(70, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(50, 50));
    }

    @Test
    public void saveWritesThePictureToTheGalleryFolderAndAsksForARatingLater() {
        File[] before = new File(FileUtils.directoryPath).listFiles();
        SaveActivity activity = open(false);
        File[] after = new File(FileUtils.directoryPath).listFiles();
        // A null listing means no folder yet, which counts as 0; the open alone must add exactly
        // one file.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        File newest = after[0];
        for (File file : after) {
            // With >=, a tie in modification time goes to the later file in the listing.
            if (file.lastModified() >= newest.lastModified()) newest = file;
        }
        assertIsTheEdit(newest.getPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_saved_badge).getVisibility());
        // For a picture that is not a demo, the saved badge shows and the HD entry is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hd_quality).getVisibility());

        // The preview, full screen and back.
        activity.findViewById(R.id.iv_preview).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_fullscreen).getVisibility());
        activity.findViewById(R.id.fab_cancel).performClick();
        // Closing full screen makes the layer INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_fullscreen).getVisibility());

        // The rate-us dialog, seven seconds after the save.
        assertNull(ShadowDialog.getLatestDialog());
        // Advancing the main looper seven seconds runs the delayed call; the dialog is the
        // platform AlertDialog, not the androidx one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        android.app.AlertDialog rateUs = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rateUs.isShowing());
        assertEquals("Rate us", shadowOf(rateUs).getTitle().toString());
    }

    @Test
    public void aSaveThatWritesNothingShowsNoSavedBadge() throws Exception {
        // A file where the gallery folder goes: the picture can't be written.
        File folder = new File(FileUtils.directoryPath);
        File kept = new File(folder.getPath() + ".kept");
        // Any real folder is moved aside to a .kept name, and the finally block puts it back.
        assertTrue(!folder.exists() || folder.renameTo(kept));
        folder.getParentFile().mkdirs();
        // A plain file at the folder path means the save has nowhere to write; createNewFile must
        // succeed for the test to mean anything.
        assertTrue(folder.createNewFile());
        try {
            SaveActivity activity = open(false);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_saved_badge).getVisibility());
        } finally {
            folder.delete();
            // The restore runs even when an assertion fails, so later tests find the folder as it
            // was.
            kept.renameTo(folder);
        }
    }

    @Test
    public void shareStartsTheChooserWithThePictureAndNamesAMissingApp() {
        SaveActivity activity = open(false);
        // Starts recorded during setup are cleared so the next started activity is the chooser.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.iv_share_more).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(350, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The chooser wraps an image/png send whose stream file holds the edit.
        assertIsTheEdit(picture.getPath());

        activity.findViewById(R.id.iv_share_whatsapp).performClick();
        ShadowActivity.IntentForResult whatsApp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(350, whatsApp.requestCode);
        assertEquals("com.whatsapp", whatsApp.intent.getPackage());
        // The direct-share button targets one package by name, with the same request code and the
        // same picture.
        assertIsTheEdit(((Uri) whatsApp.intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Without Gmail on the device its install message shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_share_gmail).performClick();
        assertEquals(activity.getString(R.string.share_gmail_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAnotherPicksAPictureAndOpensANewEditor() throws Exception {
        SaveActivity activity = open(false);
        // With both storage permissions granted, edit-next goes straight to the picker rather than
        // requesting them first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.ll_edit_next).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9999, picker.requestCode);

        File next = new File(RuntimeEnvironment.getApplication().getCacheDir(), "next.png");
        // A real 10 by 10 PNG in the cache directory gives SaveActivity a path it can hand on.
        try (FileOutputStream out = new FileOutputStream(next)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(next)));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertFalse(editor.getBooleanExtra("USED_DEMO_PIC", true));
        // The new editor gets the picked file's path and USED_DEMO_PIC false; SaveActivity itself
        // finishes.
        assertEquals(next.getPath(), editor.getStringExtra("URI_PIC_PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPermissionDeniedForGoodLeadsToTheAppSettings() {
        SaveActivity activity = open(false);
        activity.findViewById(R.id.ll_edit_next).performClick();
        // With no permissions granted, the click requests them with request 4401; the denial is
        // fed straight to onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4401, request.requestCode);
        activity.onRequestPermissionsResult(4401, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        shadowOf(activity).clearNextStartedActivities();
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper drain lets the positive button's posted start run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4404, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen opens with request 4404 on the app-details page of this package.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
    }
}
