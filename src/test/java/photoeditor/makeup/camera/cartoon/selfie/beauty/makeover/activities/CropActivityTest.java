/*
 * Drives the crop screen from the editor under Robolectric. It checks that crops, quarter turns
 * and flips change the shown picture, the stored rotation and flip, and the face landmarks
 * consistently. Each test starts from an editor holding a 400x500 picture with one face oval and
 * opens the crop screen from the editor's footer. It taps the screen's tabs and items, then hands
 * the result back to the editor by hand, because Robolectric records started activities instead of
 * running them. Lip colour is then applied through the real tool to check that the coloured pixels
 * land on the turned or flipped lips.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.FacePicture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * The editor stays open across the crop and tool screens so that it can receive their results.
     */
    private MainActivity editor;
    /**
     * The editor's recorded crop request: its intent builds the crop screen, and the result is
     * handed back against it.
     */
    private ShadowActivity.IntentForResult request;
    // The lips (as the tools colour them) in the upright picture.
    private Rect lips;

    // The editor with a face at the upper left, and the crop screen opened from its footer.
    @Before
    public void openCropFromTheEditor() throws Exception {
        // This keeps the first-run screens and prompts from getting in the way of the footer taps.
        Editor.notTheFirstStart();
        // The face oval spans x 40 to 200 and y 100 to 300, in the picture's upper left.
        editor = Editor.open(Editor.gallery(Editor.file("crop.png", Editor.picture(new RectF(40, 100, 200, 300)))));
        // The lip box is taken before any crop, in the upright picture's frame, and the tests map
        // it from there.
        lips = FacePicture.around(FaceEditState.getInstance().getSelectedFace().shape.points, 48, 59, 12);
        openCrop();
    }

    private void openCrop() throws InterruptedException {
        // Footer position 5 opens the crop screen, and 302 is the request code the editor starts
        // it with.
        Editor.tapFooter(editor, 5);
        request = Editor.waitForStarted(editor);
        assertEquals(302, request.requestCode);
    }

    private CropActivity crop() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        RecyclerView items = crop.findViewById(R.id.crop_icons_container);
        // The ratio items can only be tapped once the list has its adapter.
        Editor.waitFor("the crop ratios", () -> items.getAdapter() != null);
        return crop;
    }

    private static void tap(Activity activity, int list, int position) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(list);
        // A view holder exists only for a position the list has bound, so the tap waits for it.
        Editor.waitFor("item " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the click's posted work before the next step.
        Editor.idle();
    }

    // Done, then the editor gets the result as from its own request.
    private void done(CropActivity crop) throws InterruptedException {
        crop.findViewById(R.id.footer_ib_done).performClick();
        Editor.waitFor("the crop screen to finish", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Robolectric does not pass results between activities, so the editor's result handler
        // runs only through this call; no data intent is passed.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    // Lip colour from the editor's footer (makeup, then lip colour), applied: the box of the pixels it changed.
    private Rect lipColour() throws Exception {
        // A copy, so the comparison keeps the old pixels even if the tool writes into the result
        // bitmap.
        Bitmap before = FaceEditState.getInstance().getResultBitmap().copy(Bitmap.Config.ARGB_8888, false);
        Editor.tapFooter(editor, 2);
        Editor.tapFooter(editor, 0);
        // The tool screen is built from the intent the editor recorded, because Robolectric does
        // not start it.
        ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, Editor.waitForStarted(editor).intent).setup().get();
        Editor.waitFor("the lip colour tool", tool::isReady);
        // Picks lip colour position 3 by calling the click handler directly, with no view.
        tool.onLipColorClick(null, 3);
        tool.findViewById(R.id.footer_ib_done).performClick();
        Editor.waitFor("the lip colour applied", tool::isFinishing);
        Rect changed = FacePicture.changed(before, FaceEditState.getInstance().getResultBitmap());
        // With an empty box, the containment checks that follow would say nothing about where the
        // lips were coloured.
        assertFalse(changed.isEmpty());
        return changed;
    }

    @Test
    public void aSquareCropMovesTheFaceWithThePicture() throws Exception {
        PointF nose = new PointF();
        // set copies the values, so later changes to point 30 do not reach this copy.
        nose.set(FaceEditState.getInstance().getSelectedFace().shape.points[30]);
        CropActivity crop = crop();
        // Position 0 is 1:1 and is already selected, so the tap keeps it.
        tap(crop, R.id.crop_icons_container, 0); // 1:1, shown selected from the start
        done(crop);

        Bitmap cropped = Editor.shown(editor);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(400, FaceEditState.getInstance().getResultBitmap().getHeight());
        // A 1:1 crop of 400x500 keeps a centred 400x400, so top = (500 - 400) / 2 = 50 and the x
        // shift is (400 - 400) / 2 = 0.
        int top = (500 - cropped.getHeight()) / 2;
        PointF moved = FaceEditState.getInstance().getSelectedFace().shape.points[30];
        assertEquals(nose.x - (400 - cropped.getWidth()) / 2f, moved.x, 2);
        assertEquals(nose.y - top, moved.y, 2);
        // Two history steps: the loaded picture and the crop.
        assertEquals(2, editor.historyManager.size());
    }

    @Test
    public void aTurnToTheLeftIsStoredAsThreeQuartersAndTheLandmarksFollow() throws Exception {
        PointF nose = new PointF();
        nose.set(FaceEditState.getInstance().getSelectedFace().shape.points[30]);
        CropActivity crop = crop();
        // Tab 1 holds the turns, and its item 0 turns left.
        tap(crop, R.id.hrv_tabs, 1);
        tap(crop, R.id.crop_icons_container, 0); // left
        done(crop);
        // A left quarter turn is stored as 270, keeping rotations in 0..359.
        assertEquals(270, FaceEditState.getInstance().rotation);

        Bitmap turned = Editor.shown(editor);
        // Turned left, upright (x, y) lands at (y, 400 - x). The oval's centre (120, 200) goes to
        // (200, 280), and (250, 20) comes from upright (380, 250), which is outside the oval.
        assertEquals(500, turned.getWidth());
        assertEquals(400, turned.getHeight());
        // The face, at the left of the picture, is now at the bottom.
        assertEquals(Editor.SKIN, turned.getPixel(200, 280));
        assertEquals(Editor.BACKGROUND, turned.getPixel(250, 20));
        assertTrue(FaceEditState.getInstance().hasLandmark(FaceEditState.LandmarkRegion.LAND_LIP));
        // The landmarks stay in the upright picture's frame, which the crop's point shift uses.
        PointF kept = FaceEditState.getInstance().getSelectedFace().shape.points[30];
        // Turning leaves point 30 where it was.
        assertEquals(nose.x, kept.x, 2);
        assertEquals(nose.y, kept.y, 2);

        // A square crop of the turned picture cuts 50 from its left, the top of the upright one.
        openCrop();
        // Nothing is tapped: the reopened screen's preselected 1:1 crop is what done applies.
        done(crop());
        PointF moved = FaceEditState.getInstance().getSelectedFace().shape.points[30];
        assertEquals(nose.x, moved.x, 2);
        assertEquals(nose.y - 50, moved.y, 2);
        // Maps the upright lip box into the cropped, turned picture: x becomes y - 50 and y
        // becomes 400 - x. The box's right edge therefore gives the new top and its left edge the
        // new bottom.
        Rect turnedLips = new Rect(lips.top - 50, 400 - lips.right, lips.bottom - 50, 400 - lips.left);
        Rect coloured = lipColour();
        assertTrue(coloured + " out of " + turnedLips, turnedLips.contains(coloured));
    }

    @Test
    public void aTurnAndAHorizontalFlipMirrorTheTurnedPicture() throws Exception {
        CropActivity crop = crop();
        // Tab 1 holds the turns and tab 2 the flips; item 1 is right in the first and horizontal
        // in the second.
        tap(crop, R.id.hrv_tabs, 1);
        tap(crop, R.id.crop_icons_container, 1); // right
        tap(crop, R.id.hrv_tabs, 2);
        tap(crop, R.id.crop_icons_container, 1); // horizontally
        done(crop);
        // The flip is stored as a flag beside the rotation.
        assertTrue(FaceEditState.getInstance().flipped);

        // Turned right the face would be at the top right; mirrored it is at the top left.
        Bitmap flipped = Editor.shown(editor);
        // Turned right, upright (x, y) goes to (500 - y, x), and mirroring takes 500 minus that x,
        // so the whole maps (x, y) to (y, x). The oval's centre (120, 200) ends at (200, 120).
        // (150, 120) comes from upright (120, 150), inside the oval, and (350, 120) from (120,
        // 350), below it.
        assertEquals(500, flipped.getWidth());
        assertEquals(Editor.SKIN, flipped.getPixel(150, 120));
        assertEquals(Editor.BACKGROUND, flipped.getPixel(350, 120));
        Rect coloured = lipColour();
        // The same (x, y) to (y, x) swap maps the lip box: left trades places with top, and right
        // with bottom.
        assertTrue(coloured.toString(), new Rect(lips.top, lips.left, lips.bottom, lips.right).contains(coloured));
    }

    @Test
    public void cancelLeavesTheTurnAsItWas() throws Exception {
        CropActivity crop = crop();
        tap(crop, R.id.hrv_tabs, 1);
        tap(crop, R.id.crop_icons_container, 1); // right
        crop.findViewById(R.id.footer_ib_cancel).performClick();
        Editor.waitFor("the crop screen to finish", crop::isFinishing);
        // The cancel result is also handed back by hand, so the editor drops the turn chosen
        // before cancel.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, FaceEditState.getInstance().rotation);
        Rect coloured = lipColour();
        // With no turn, the coloured pixels must stay inside the upright lip box.
        assertTrue(coloured.toString(), lips.contains(coloured));
    }
}
