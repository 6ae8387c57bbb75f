/*
 * Drives MainActivity end to end under Robolectric with native graphics. The Editor helpers write
 * pictures to files and hand them in through a gallery, share or demo intent. Each test then
 * checks the face count in the FaceEditState singleton, the bitmap shown, the dialogs raised and
 * the activities started for result. Every test starts after notTheFirstStart, and most open the
 * one-face picture through openOneFace. Some edits land only after the main looper or real time
 * moves on, so slider and compare steps idle, sleep or poll with waitFor before they check pixels.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braunster.tutorialview.TutorialActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding.WelcomeDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog.share.ShareDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.PremiumDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Colour expected at pixel (5, 5) after a brightness edit at 50. That pixel lies outside every
     * face box used here, so only the tone change reaches it; Editor.BACKGROUND is the untouched
     * colour there.
     */
    private static final int BRIGHTER = android.graphics.Color.rgb(110, 140, 210);

    /**
     * Runs before each test so the editor does not start as on a first launch;
     * theFirstEditWelcomesAndShowsTheTutorialOnce turns the first-edit flag back on itself.
     */
    @Before
    public void notTheFirstStart() {
        Editor.notTheFirstStart();
    }

    /**
     * One face box from (100, 100) to (300, 400), saved as one.png and opened through a gallery
     * intent; tests using it expect a shown width of 400.
     */
    private static MainActivity openOneFace() throws Exception {
        return Editor.open(Editor.gallery(Editor.file("one.png", Editor.picture(new RectF(100, 100, 300, 400)))));
    }

    @Test
    public void aPictureSharedByAnotherAppOpensInTheEditor() throws Exception {
        File picture = Editor.file("shared.png", Editor.picture(new RectF(100, 100, 300, 400)));
        // The intent is shaped as another app would send it: action SEND, type image/png, and the
        // file as EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        // The size check fails if the manifest filter sends this intent to no activity or to more
        // than one; the name check pins it to MainActivity.
        List<ResolveInfo> handlers = Editor.context().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, handlers.size());
        assertEquals(MainActivity.class.getName(), handlers.get(0).activityInfo.name);

        // setClass keeps the action, type and stream extra, so the editor reads the same shared
        // picture that was resolved above.
        MainActivity editor = Editor.open(send.setClass(Editor.context(), MainActivity.class));
        assertEquals(1, FaceEditState.getInstance().getFaceCount());
        assertEquals(400, Editor.shown(editor).getWidth());
    }

    @Test
    public void aPictureWithoutAFaceSaysSo() throws Exception {
        // Editor.picture() with no rectangles gives a picture with no face: the count is 0 and the
        // no-face message shows.
        MainActivity editor = Editor.open(Editor.gallery(Editor.file("none.png", Editor.picture())));
        assertEquals(0, FaceEditState.getInstance().getFaceCount());
        assertEquals(Editor.context().getString(R.string.msg_no_face), Editor.alertMessage());

        // Back closes the message as OK does, and the editor hides the system bars again.
        View decor = editor.getWindow().getDecorView();
        // Clearing the flags first means the immersive check below passes only if dismissing the
        // dialog sets them again.
        decor.setSystemUiVisibility(0);
        Editor.dialog(AlertDialog.class).onBackPressed();
        Editor.idle();
        assertNull(Editor.alertMessage());
        // Only the IMMERSIVE bit is masked, so other system UI flags the editor sets do not change
        // the result.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Test
    public void ofTwoFacesTheTappedOneIsEdited() throws Exception {
        // Left box (20, 40)-(200, 300) and right box (250, 250)-(380, 450); the tap below aims at
        // the right one.
        MainActivity editor = Editor.open(Editor.gallery(Editor.file("two.png",
                Editor.picture(new RectF(20, 40, 200, 300), new RectF(250, 250, 380, 450)))));
        assertEquals(2, FaceEditState.getInstance().getFaceCount());
        // With two faces the editor asks which one to edit: it starts FaceSelectActivity for
        // result with request 304 instead of editing at once.
        ShadowActivity.IntentForResult select = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(304, select.requestCode);
        assertEquals(FaceSelectActivity.class.getName(), select.intent.getComponent().getClassName());

        FaceSelectActivity faces = Robolectric.buildActivity(FaceSelectActivity.class, select.intent).setup().get();
        ImageView picture = faces.findViewById(R.id.face_select_picture);
        float[] at = {315, 350};
        // (315, 350) lies inside the right box in picture coordinates; the image matrix maps it to
        // view coordinates, where the touch events must land.
        picture.getImageMatrix().mapPoints(at);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The selector then finishes
        // with index 1, the second rectangle passed in.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        assertTrue(faces.isFinishing());
        assertEquals(1, FaceEditState.getInstance().getSelectedIndex());

        // Handing the selector's result code back to the editor completes the choice, after which
        // the state is locked to that face.
        shadowOf(editor).receiveResult(select.intent, shadowOf(faces).getResultCode(), null);
        assertTrue(FaceEditState.getInstance().isLocked());
        // The landmarks lie on the smaller face, at the right.
        float noseX = FaceEditState.getInstance().getSelectedFace().shape.points[30].x;
        // The x must fall in the right box, 250 to 380; a landmark fitted to the left face would
        // sit between 20 and 200.
        assertTrue("nose at " + noseX, noseX > 250 && noseX < 380);
    }

    @Test
    public void undoRedoAndCompare() throws Exception {
        MainActivity editor = openOneFace();
        Editor.brightness(editor, 50, true);
        assertEquals(BRIGHTER, Editor.shown(editor).getPixel(5, 5));

        View undo = editor.findViewById(R.id.history_btn_backward);
        View redo = editor.findViewById(R.id.history_btn_forward);
        // Undo and redo complete on the main looper, so each click is followed by Editor.idle
        // before the pixel is read.
        undo.performClick();
        Editor.idle();
        assertEquals(Editor.BACKGROUND, Editor.shown(editor).getPixel(5, 5));
        redo.performClick();
        Editor.idle();
        assertEquals(BRIGHTER, Editor.shown(editor).getPixel(5, 5));

        // Compare: pressed shows the original, released the edit again.
        View compare = editor.findViewById(R.id.history_btn_restore);
        long now = SystemClock.uptimeMillis();
        // While pressed, the original shows at once, with no idling.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Editor.BACKGROUND, Editor.shown(editor).getPixel(5, 5));
        Editor.idleFor(300);
        // The release comes after held, idled time; the edit returns asynchronously, so the check
        // polls rather than reading once.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        Editor.waitFor("the edit back on release", () -> Editor.shown(editor).getPixel(5, 5) == BRIGHTER);

        // The same edit made again after an undo is undone too.
        undo.performClick();
        Editor.idle();
        Editor.brightness(editor, 50, true);
        undo.performClick();
        Editor.idle();
        assertEquals(Editor.BACKGROUND, Editor.shown(editor).getPixel(5, 5));
    }

    @Test
    public void brightnessDoneKeepsItAndCancelGoesBackToBeforeTheSlider() throws Exception {
        MainActivity editor = openOneFace();
        Editor.brightness(editor, 50, true);
        assertEquals(BRIGHTER, FaceEditState.getInstance().getResultBitmap().getPixel(5, 5));
        assertEquals(BRIGHTER, Editor.shown(editor).getPixel(5, 5));
        assertNull(((ImageView) editor.findViewById(R.id.user_photo_canvas)).getColorFilter());
        // Two history entries: the opening picture and the committed brightness edit.
        assertEquals(2, editor.historyManager.size());

        // Passing false ends with cancel. The slider at 80 is dropped, and result, shown bitmap,
        // colour filter and history size all stay as after the first edit, not as on opening.
        Editor.brightness(editor, 80, false);
        assertEquals(BRIGHTER, FaceEditState.getInstance().getResultBitmap().getPixel(5, 5));
        assertEquals(BRIGHTER, Editor.shown(editor).getPixel(5, 5));
        assertNull(((ImageView) editor.findViewById(R.id.user_photo_canvas)).getColorFilter());
        assertEquals(2, editor.historyManager.size());

        // Image tune again, then Saturation: its start value leaves the picture as it is.
        Editor.tapFooter(editor, 9);
        Editor.tapFooter(editor, 2);
        SeekBar slider = editor.findViewById(R.id.sb_intensity);
        // Saturation opens at 100, and the filtered check below shows that this value leaves
        // BRIGHTER unchanged.
        assertEquals(100, slider.getProgress());
        // The slider's preview is applied later, so the test waits real time and then drains the
        // looper before it checks.
        SystemClock.sleep(300);
        Editor.idle();
        assertEquals(BRIGHTER, Editor.filtered(editor, BRIGHTER));
        // At the right end the colours are stronger.
        slider.setProgress(slider.getMax());
        Editor.waitFor("more saturation", () -> Editor.filtered(editor, BRIGHTER) != BRIGHTER);
        int stronger = Editor.filtered(editor, BRIGHTER);
        // BRIGHTER has blue minus red of 210 - 110 = 100; stronger saturation must widen that gap.
        assertTrue(Color.blue(stronger) - Color.red(stronger) > Color.blue(BRIGHTER) - Color.red(BRIGHTER));
    }

    @Test
    public void belowAndroidOReopenedBrightnessShowsItsValue() throws Exception {
        MainActivity editor = openOneFace();
        // SDK_INT is changed after the editor is open, so only the slider reopened below takes the
        // path for versions below O.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        Editor.tapFooter(editor, 9);
        SeekBar slider = editor.findViewById(R.id.sb_intensity);
        // Below O the seek bar reads 100 more than the value: 60 is -40.
        slider.setProgress(60);
        Editor.tapFooter(editor, 1);
        // Switching to tool 1 and back to 0 reopens brightness. The slider must keep 60 and the
        // label must show 60 - 100 = -40.
        Editor.tapFooter(editor, 0);
        assertEquals(60, slider.getProgress());
        assertEquals("-40", ((TextView) editor.findViewById(R.id.canvas_label)).getText().toString());
    }

    @Test
    public void grainThenCancelLeavesThePictureAsItWas() throws Exception {
        MainActivity editor = openOneFace();
        // A device with OpenGL ES 2, which the grain's GPU filter asks for.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // The shadow ActivityManager reports this configuration to the activity, so the grain tool
        // finds the OpenGL ES version it needs.
        shadowOf((ActivityManager) editor.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Editor.tapFooter(editor, 9);
        Editor.tapFooter(editor, 7);
        ((SeekBar) editor.findViewById(R.id.sb_intensity)).setProgress(128);
        Thread.sleep(500);
        Editor.idle();
        editor.findViewById(R.id.footer_ib_cancel).performClick();
        Editor.idle();
        // Cancel must leave the committed result untouched, so the corner still has the background
        // colour.
        assertEquals(Editor.BACKGROUND, FaceEditState.getInstance().getResultBitmap().getPixel(5, 5));
    }

    @Test
    public void theFirstEditWelcomesAndShowsTheTutorialOnce() throws Exception {
        AppPrefs.setFirstEditImage(Editor.context(), true);
        // Both the stored first-edit flag and the singleton's skipTutorial must allow it for the
        // welcome and the tutorial to run.
        FaceEditState.getInstance().skipTutorial = false;
        MainActivity editor = Editor.open(Editor.demo(R.drawable.demo_face_2));
        WelcomeDialog welcome = Editor.dialog(WelcomeDialog.class);
        assertNotNull(welcome);
        welcome.findViewById(R.id.welcome_continue_btn).performClick();
        // Continuing and then closing the welcome starts the tutorial chain checked below.
        welcome.findViewById(R.id.iv_icon_x).performClick();

        // The showcase of the magic tool, then the tool itself
        ShadowActivity.IntentForResult step = Editor.waitForStarted(editor);
        assertEquals(100, step.requestCode);
        assertEquals(TutorialActivity.class.getName(), step.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(step.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult tool = Editor.waitForStarted(editor);
        assertEquals(300, tool.requestCode);
        // A face picture is put into the shared state before the tool returns OK, so the editor
        // continues with a result bitmap.
        FaceEditState.getInstance().setResultBitmap(Editor.picture(new RectF(100, 100, 300, 400)));
        shadowOf(editor).receiveResult(tool.intent, Activity.RESULT_OK, null);

        // Undo, redo and finish steps
        for (int requestCode : new int[]{103, 104, 106}) {
            step = Editor.waitForStarted(editor);
            assertEquals(requestCode, step.requestCode);
            shadowOf(editor).receiveResult(step.intent, Activity.RESULT_OK, null);
        }
        // The first-edit flag is cleared once the chain ends, which keeps the welcome from showing
        // on the second open below.
        assertFalse(AppPrefs.isFirstEditImage(editor));
        PremiumDialog tryNow = Editor.dialog(PremiumDialog.class);
        tryNow.findViewById(R.id.dialog_action_try_now).performClick();
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Trying premium from the final dialog also leads home, with USER_SAVED_IMAGE true.
        assertTrue(home.getBooleanExtra("USER_SAVED_IMAGE", false));

        // Never again
        ShadowDialog.reset();
        Editor.open(Editor.demo(R.drawable.demo_face_2));
        assertNull(Editor.dialog(WelcomeDialog.class));
    }

    @Test
    public void leavingAsksFirstAndGoesHome() throws Exception {
        MainActivity editor = openOneFace();
        editor.findViewById(R.id.btnBack).performClick();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Editor.context().getString(R.string.msg_leave), Editor.alertMessage());
        // Confirming the leave message is what starts home; the looper is drained so the posted
        // start is recorded.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Editor.idle();

        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared exactly, so home must start as a new task with the old task
        // cleared and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(home.getBooleanExtra("USER_SAVED_IMAGE", false));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesThePictureOffersToShareItAndGoesHome() throws Exception {
        MainActivity editor = openOneFace();
        File folder = new File(FileUtils.directoryPath);
        // Counting files already in the folder lets the test ignore pictures left by other tests;
        // list() is only called when the folder exists.
        int before = folder.exists() ? folder.list().length : 0;

        editor.findViewById(R.id.btnSave).performClick();
        Editor.waitFor("the share dialog", () -> Editor.dialog(ShareDialog.class) != null);
        ShareDialog share = Editor.dialog(ShareDialog.class);
        File[] saved = folder.listFiles();
        assertEquals(before + 1, saved.length);
        File newest = saved[0];
        // The newest file by modification time is taken as the one this save wrote.
        for (File file : saved) {
            if (file.lastModified() > newest.lastModified()) newest = file;
        }
        // The saved file keeps the full 400-pixel width of the picture.
        assertEquals(400, BitmapFactory.decodeFile(newest.getPath()).getWidth());

        share.findViewById(R.id.share_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        // Share starts a chooser with request 350. The intent inside it carries the file just
        // saved as its stream.
        assertEquals(350, chooser.requestCode);
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newest), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.share_done).performClick();
        // Done on the share dialog goes home with USER_SAVED_IMAGE true.
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("USER_SAVED_IMAGE", false));
    }
}
