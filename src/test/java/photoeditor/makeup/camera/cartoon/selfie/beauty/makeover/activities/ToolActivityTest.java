/*
 * Exercises ToolActivity for each EditorTool through the FaceEditState singleton that the app's
 * screens share. leaveAFace puts the grainy picture and its detected face into that state before
 * every test, and open starts the activity with the tool's Intent and waits until it reports
 * ready. The test then moves a slider or touches the canvas, and applyAndClose presses done and
 * reads the result back from FaceEditState. Most checks compare that result with the untouched
 * picture, as the box of changed pixels against a region around the landmarks. Background work
 * runs by idling the main looper in a loop, so every wait is bounded by waitFor's deadline.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.help.dialog.HelpDialogFragment;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

/**
 * Each tool started as the editor starts it, on a picture whose face the app's own detection found: its
 * control moved, Apply, and the result checked against the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolActivityTest {
    /**
     * The size of FacePicture.grainy(). changed asserts that the result keeps this width, and blur
     * walks every pixel of it.
     */
    private static final int WIDTH = 300, HEIGHT = 360;

    private Bitmap picture;
    private PointF[] points;
    private Rect faceBox;

    @Before
    public void leaveAFace() {
        picture = FacePicture.grainy();
        // As MainActivity leaves it: the picture, the faces found, the landmarks of the selected one.
        FaceEditState state = FaceEditState.getInstance();
        state.setResultBitmap(picture);
        state.setOriginalBitmap(picture);
        // A fresh array of seven flags, all false, so any flag a test checks can only have been
        // set by the tool it ran.
        state.flags = new boolean[7];
        // Reset to the same values before every test, because FaceEditState.getInstance() returns
        // one shared object.
        state.zoomScale = -1;
        state.zoomCenter.set(-1, -1);
        // Detection must find exactly one face. The landmarks and box below are taken from the
        // face it selects.
        assertEquals(1, FacePicture.detect(picture));
        points = state.getSelectedFace().shape.points;
        // A copy, so face() and any change to the state's own box stay apart.
        faceBox = new Rect(state.getSelectedFace().shape.bounds);
    }

    // The Intent MainActivity.openToolActivity builds, and the screen once its tool has the picture.
    private static ToolActivity open(EditorTool tool, boolean helpSeen) {
        return start(tool, helpSeen).get();
    }

    private static ActivityController<ToolActivity> start(EditorTool tool, boolean helpSeen) {
        // With helpSeen false the preference is left as it stands, which lets the help test see a
        // first use and then a second.
        if (helpSeen) AppPrefs.setHelpShown(RuntimeEnvironment.getApplication(), tool);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class);
        intent.putExtra("TOOL_KEY", tool);
        intent.putExtra("FINGERSIZE_KEY", 35f);
        intent.putExtra("DEMO_PIC_RES", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // setup() runs create, start and resume before the controller is returned.
        ActivityController<ToolActivity> controller = Robolectric.buildActivity(ToolActivity.class, intent).setup();
        ToolActivity activity = controller.get();
        // The tool prepares its picture in the background, and waiting on isReady keeps every test
        // from touching controls before then.
        waitFor(activity::isReady);
        return controller;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // The condition is checked before the deadline, so a condition already true returns at
        // once. Otherwise the loop runs queued main-looper work and sleeps 5 ms so that background
        // threads can post theirs, failing with "timed out" after 30 seconds.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted along with the condition becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A slider moved by the user: touched, set, let go.
    private static void slide(Activity activity, int id, int progress) {
        IndicatorSeekBar seekBar = activity.findViewById(id);
        // The shadow returns the listener the activity installed, so the calls below reach the
        // activity's own handlers.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calling start and stop around setProgress mirrors a drag, so work done only when the
        // touch ends runs too.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap applyAndClose(ToolActivity activity) {
        activity.findViewById(R.id.footer_ib_done).performClick();
        // Done finishes asynchronously, so the result code and bitmap are read only once the
        // activity is finishing.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return FaceEditState.getInstance().getResultBitmap();
    }

    // The box of the pixels where the result differs from the picture (empty when none does).
    private Rect changed(Bitmap result) {
        // The result must keep the picture's width, because FacePicture.changed reads both bitmaps
        // with the picture's size.
        assertEquals(WIDTH, result.getWidth());
        return FacePicture.changed(picture, result);
    }

    private Rect around(int from, int to, int margin) {
        return FacePicture.around(points, from, to, margin);
    }

    private Rect face(int margin) {
        Rect box = new Rect(faceBox);
        box.inset(-margin, -margin);
        return box;
    }

    private void assertChangesOnlyIn(Rect region, EditorTool tool, Bitmap result) {
        Rect box = changed(result);
        // An empty box would pass any containment check trivially, so a tool that changes nothing
        // fails here instead. Rect.contains also needs a non-empty region.
        assertFalse(tool + " changes nothing", box.isEmpty());
        assertTrue(tool + " changes " + box + " out of " + region, region.contains(box));
    }

    // One tool: opened, its intensity slider moved, applied; the change stays in the region.
    private ToolActivity intensityTool(EditorTool tool, int progress, Rect region) {
        ToolActivity activity = open(tool, true);
        slide(activity, R.id.sb_intensity, progress);
        assertChangesOnlyIn(region, tool, applyAndClose(activity));
        // Only EYE_BAG is checked against flags[0]. For every other tool the first operand is
        // already true.
        assertTrue(tool + " counts as applied", tool != EditorTool.EYE_BAG || FaceEditState.getInstance().flags[0]);
        return activity;
    }

    // One brush tool: opened, the tools bar's slider moved, applied.
    private void toolsBarTool(EditorTool tool, int progress, Rect region) {
        ToolActivity activity = open(tool, true);
        slide(activity, R.id.indicator_seekbar, progress);
        assertChangesOnlyIn(region, tool, applyAndClose(activity));
    }

    // A touch on the picture at a picture point, as the view gets it.
    private static void touch(TouchImageView view, int action, float x, float y) {
        float[] p = {x, y};
        // The point is mapped from picture to view coordinates through the view's current image
        // matrix, so the touch lands on the same picture pixel at any zoom.
        view.getImageMatrix().mapPoints(p);
        // Down time 0 and meta state 0. Each call builds its own event and recycles it after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void teethWhitening() {
        // The region is landmarks 48 to 67 plus 8 pixels, the same landmark range the lips test
        // checks.
        toolsBarTool(EditorTool.TEETH_WHITENING_MANUAL, 80, around(48, 67, 8));
        assertTrue(FaceEditState.getInstance().flags[1]);
    }

    @Test
    public void smooth() {
        toolsBarTool(EditorTool.SMOOTH, 60, face(8));
        assertTrue(FaceEditState.getInstance().flags[2]);
    }

    @Test
    public void details() {
        toolsBarTool(EditorTool.DETAILS_FILTER, 60, face(8));
    }

    @Test
    public void eyeScale() {
        // The face box with a 20-pixel margin, wider than the 8 that smooth and details get.
        toolsBarTool(EditorTool.EYE_SCALE, 60, face(20));
    }

    @Test
    public void blur() {
        ToolActivity activity = open(EditorTool.BLUR, true);
        slide(activity, R.id.indicator_seekbar, 60);
        Bitmap result = applyAndClose(activity);
        assertFalse(changed(result).isEmpty());
        // The focus circle around the centre stays sharp.
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // The circle is centred at (150, 180) with radius 360 / 4 = 90. A pixel such as
                // (150, 100), 80 away, must keep its exact value, while (150, 50), 130 away, may
                // change.
                if (Math.hypot(x - WIDTH / 2.0, y - HEIGHT / 2.0) < HEIGHT / 4.0) {
                    assertEquals(picture.getPixel(x, y), result.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void reshapePushesWhereTheFingerDrags() {
        ToolActivity activity = open(EditorTool.RESHAPE, true);
        TouchImageView view = activity.findViewById(R.id.user_photo_canvas);
        // Landmark 54 is the start. The drag goes 60 picture pixels to the right and is released
        // there.
        PointF start = points[54];
        touch(view, MotionEvent.ACTION_DOWN, start.x, start.y);
        touch(view, MotionEvent.ACTION_MOVE, start.x + 60, start.y);
        touch(view, MotionEvent.ACTION_UP, start.x + 60, start.y);
        shadowOf(Looper.getMainLooper()).idle();
        Rect region = new Rect((int) start.x, (int) start.y, (int) start.x, (int) start.y);
        // An 80-pixel square around the start covers the 60-pixel drag plus 20 pixels of spread.
        region.inset(-80, -80);
        assertChangesOnlyIn(region, EditorTool.RESHAPE, applyAndClose(activity));
    }

    @Test
    public void blemishClonesOntoTheTarget() {
        ToolActivity activity = open(EditorTool.BLEMISH, true);
        TouchImageView view = activity.findViewById(R.id.user_photo_canvas);
        // The first drawing lays the handles: the target under the view's centre.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The view's centre is mapped back through the inverse image matrix into picture
        // coordinates, where the clone's target should sit.
        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        inverse.mapPoints(centre);
        // The tool's own apply commits the clone before done is pressed. The change must then stay
        // within 12 pixels of that centre.
        activity.findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Rect region = new Rect((int) centre[0], (int) centre[1], (int) centre[0], (int) centre[1]);
        region.inset(-12, -12);
        assertChangesOnlyIn(region, EditorTool.BLEMISH, applyAndClose(activity));
    }

    @Test
    public void lipColourShowsSeveralSwatchesAndGlossShinesOnTheLips() {
        ToolActivity activity = open(EditorTool.LIP_COLOR, true);
        RecyclerView strip = activity.findViewById(R.id.hrv_details);
        // A holder at position 1 means the strip laid out more than one swatch.
        assertNotNull(strip.findViewHolderForAdapterPosition(1));
        // Selects swatch 3 as a click on it would, with a null view argument.
        activity.onLipColorClick(null, 3);
        slide(activity, R.id.sb_intensity, 90);
        // A copy of the matte look, taken before the gloss tab is chosen, so that what gloss adds
        // can be isolated.
        Bitmap matte = activity.getDisplayBitmap().copy(Bitmap.Config.ARGB_8888, false);
        ((RecyclerView) activity.findViewById(R.id.hrv_tabs)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap gloss = applyAndClose(activity);
        assertChangesOnlyIn(around(48, 59, 12), EditorTool.LIP_COLOR, gloss);
        // Gloss must differ from the matte look, and only within the lip region.
        Rect shine = FacePicture.changed(matte, gloss);
        assertTrue(shine.toString(), !shine.isEmpty() && around(48, 59, 12).contains(shine));
    }

    @Test
    public void eyeColour() {
        intensityTool(EditorTool.EYE_COLOR, 90, around(36, 47, 4));
    }

    @Test
    public void eyeBag() {
        // The margin is the x distance from landmark 36 to landmark 39.
        intensityTool(EditorTool.EYE_BAG, 100, around(36, 47, (int) (points[39].x - points[36].x)));
    }

    @Test
    public void eyeBrighten() {
        intensityTool(EditorTool.EYE_BRIGHTEN, 100, around(36, 47, 8));
    }

    @Test
    public void eyeLash() {
        // Half the x distance from landmark 36 to 45. The liner, double-lid and shadow tests use
        // the same margin.
        intensityTool(EditorTool.EYE_LASH, 90, around(36, 47, (int) (points[45].x - points[36].x) / 2));
    }

    @Test
    public void eyeLiner() {
        intensityTool(EditorTool.EYE_LINER, 90, around(36, 47, (int) (points[45].x - points[36].x) / 2));
    }

    @Test
    public void eyeDoubleLid() {
        intensityTool(EditorTool.EYE_DOUBLE_LID, 90, around(36, 47, (int) (points[45].x - points[36].x) / 2));
    }

    @Test
    public void eyeShadow() {
        intensityTool(EditorTool.EYE_SHADOW, 90, around(36, 47, (int) (points[45].x - points[36].x) / 2));
    }

    @Test
    public void eyeBrow() {
        intensityTool(EditorTool.EYE_BROW, 90, around(17, 26, 12));
    }

    @Test
    public void magic() {
        ToolActivity activity = intensityTool(EditorTool.MAGIC, 80, face(8));
        // Exactly one use is counted. Robolectric gives each test fresh preferences, so this count
        // comes from this test alone.
        assertEquals(1, AppPrefs.getMagicUseTimes(RuntimeEnvironment.getApplication()));
        // The first item of the details strip must have been laid out with a width.
        assertTrue(((ViewGroup) activity.findViewById(R.id.hrv_details)).getChildAt(0).getWidth() > 0);
    }

    @Test
    public void skinColour() {
        intensityTool(EditorTool.FACE_SKIN, 80, face(8));
    }

    @Test
    public void nose() {
        intensityTool(EditorTool.NOSE, 80, around(27, 35, 30));
    }

    @Test
    public void noseSizeStaysAfterAnotherMode() {
        ToolActivity activity = open(EditorTool.NOSE, true);
        slide(activity, R.id.sb_intensity, 80);
        // A copy of the picture after the size slider, taken before switching modes.
        Bitmap smaller = activity.getDisplayBitmap().copy(Bitmap.Config.ARGB_8888, false);
        activity.findViewById(R.id.special_reshape_item3).performClick(); // Lift
        activity.findViewById(R.id.special_reshape_item0).performClick(); // Size
        // Leaving Size for Lift and coming back must restore the slider's 80 and leave the size
        // change as it was. The applied result must therefore equal the copy pixel for pixel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, ((IndicatorSeekBar) activity.findViewById(R.id.sb_intensity)).getProgress());
        assertTrue(applyAndClose(activity).sameAs(smaller));
    }

    @Test
    public void eyesKeepTheChangeOfEachMode() {
        ToolActivity activity = open(EditorTool.EYE, true);
        activity.findViewById(R.id.special_reshape_item1).performClick(); // Width
        // Each mode gets its own full-strength slide, and the result must keep both changes.
        slide(activity, R.id.sb_intensity, 100);
        activity.findViewById(R.id.special_reshape_item4).performClick(); // Distance
        slide(activity, R.id.sb_intensity, 100);
        Bitmap result = applyAndClose(activity);
        assertChangesOnlyIn(around(36, 47, 30), EditorTool.EYE, result);
        Rect box = around(36, 41, 15);
        // dark returns {count, mean x, mean y, …}. Index 0 is the number of dark pixels in the box
        // around landmarks 36 to 41, and index 1 is their mean x.
        float[] was = FacePicture.dark(picture, box.left, box.top, box.right, box.bottom);
        float[] is = FacePicture.dark(result, box.left, box.top, box.right, box.bottom);
        // The result needs more than 5% more dark pixels, and a mean x more than 2 pixels lower.
        // For example, 200 dark pixels must become more than 210.
        assertTrue(is[0] > was[0] * 1.05f); // wider
        assertTrue(is[1] < was[1] - 2); // farther from the other eye
    }

    @Test
    public void eyebrows() {
        intensityTool(EditorTool.EYEBROW_RESHAPE, 80, around(17, 26, 30));
    }

    @Test
    public void lips() {
        intensityTool(EditorTool.LIPS, 80, around(48, 67, 30));
    }

    @Test
    public void slim() {
        intensityTool(EditorTool.SLIM, 80, face(20));
        assertTrue(FaceEditState.getInstance().flags[5]);
    }

    @Test
    public void stickerIsDrawnWhereItLies() {
        // Robolectric does not start the manifest's content providers, Picasso's among them.
        try {
            // setSingletonInstance throws IllegalStateException once a singleton is set. The catch
            // absorbs that when an earlier test in the same run set it.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier test set it
        }
        ToolActivity activity = open(EditorTool.STICKER, true);
        // A 40 by 40 all-green sticker is handed in as if its image had finished loading, so no
        // image source is needed.
        Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        activity.onStickerImageReady(new BitmapDrawable(activity.getResources(), sticker));
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View stickerView = activity.findViewById(R.id.iv_sticker);
        TouchImageView view = activity.findViewById(R.id.user_photo_canvas);
        // The sticker view's corners, taken relative to the canvas view, are mapped through the
        // canvas's inverse image matrix into picture coordinates.
        float[] corners = {stickerView.getX() - view.getX(), stickerView.getY() - view.getY(),
                stickerView.getX() - view.getX() + stickerView.getWidth(),
                stickerView.getY() - view.getY() + stickerView.getHeight()};
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        inverse.mapPoints(corners);
        activity.findViewById(R.id.btnApply).performClick();
        // Two pixels of slack on every side allow for rounding of the mapped corners.
        Rect region = new Rect((int) corners[0] - 2, (int) corners[1] - 2, (int) corners[2] + 2, (int) corners[3] + 2);
        Bitmap result = applyAndClose(activity);
        assertChangesOnlyIn(region, EditorTool.STICKER, result);
        // The centre of the mapped box must be pure green.
        assertEquals(Color.GREEN, result.getPixel((int) ((corners[0] + corners[2]) / 2), (int) ((corners[1] + corners[3]) / 2)));
    }

    @Test
    public void aSmallFaceInALargePictureIsZoomedToItsBand() {
        // The face, 200 of 1000 pixels wide, a fifth of the picture: three fifths of the full zoom.
        Bitmap large = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // Filled with the small picture's corner colour, its blue ground, before the small picture
        // is drawn at (350, 320). That puts its oval at x 400 to 600.
        large.eraseColor(picture.getPixel(0, 0));
        new Canvas(large).drawBitmap(picture, 350, 320, null);
        FaceEditState.getInstance().setResultBitmap(large);
        FaceEditState.getInstance().setOriginalBitmap(large);
        // The detection overwrites the faces leaveAFace stored, so the tool opens on the large
        // picture's face.
        assertEquals(1, FacePicture.detect(large));
        TouchImageView view = open(EditorTool.SMOOTH, true).findViewById(R.id.user_photo_canvas);
        // Advances the main looper's clock by one second, so delayed zoom work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3f, view.getCurrentZoom(), 0.01f);
    }

    @Test
    public void cancelLeavesThePicture() {
        ToolActivity activity = open(EditorTool.LIP_COLOR, true);
        slide(activity, R.id.sb_intensity, 90);
        // The live preview already differs before cancelling, so the later unchanged check is not
        // trivially true.
        assertFalse(changed(activity.getDisplayBitmap()).isEmpty());
        activity.findViewById(R.id.footer_ib_cancel).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // After cancel, the shared result must still match the picture pixel for pixel.
        assertTrue(changed(FaceEditState.getInstance().getResultBitmap()).isEmpty());
    }

    @Test
    public void helpShowsOnTheFirstUseOnly() {
        // start keeps the controller, so the screen can be taken through pause, stop and destroy
        // afterwards.
        ActivityController<ToolActivity> controller = start(EditorTool.BLEMISH, false);
        ToolActivity first = controller.get();
        // Under Robolectric, SystemClock.sleep advances the simulated clock by 350 ms, and idle
        // then runs what was posted with a delay up to then.
        SystemClock.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag(HelpDialogFragment.class.getName()));
        // Showing the help has recorded it as shown in the preferences.
        assertTrue(AppPrefs.isHelpShown(first, EditorTool.BLEMISH));
        // The screen that held the help closes cleanly (its fragments follow it through stop).
        first.findViewById(R.id.footer_ib_cancel).performClick();
        waitFor(first::isFinishing);
        controller.pause().stop().destroy();

        // The preference set during the first screen is what keeps the help away now. The helpSeen
        // argument is false again.
        ToolActivity second = open(EditorTool.BLEMISH, false);
        SystemClock.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.getSupportFragmentManager().findFragmentByTag(HelpDialogFragment.class.getName()));
    }
}
