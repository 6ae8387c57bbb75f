package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    private MainActivity editor;
    private ShadowActivity.IntentForResult request;

    // The editor with a face at the left, and the crop screen opened from its footer.
    @Before
    public void openCropFromTheEditor() throws Exception {
        Editor.notTheFirstStart();
        editor = Editor.open(Editor.gallery(Editor.file("crop.png", Editor.picture(new RectF(40, 150, 200, 350)))));
        Editor.tapFooter(editor, 5);
        request = Editor.waitForStarted(editor);
        assertEquals(302, request.requestCode);
    }

    private CropActivity crop() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        RecyclerView items = crop.findViewById(R.id.crop_icons_container);
        Editor.waitFor("the crop ratios", () -> items.getAdapter() != null);
        return crop;
    }

    private static void tap(Activity activity, int list, int position) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(list);
        Editor.waitFor("item " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        Editor.idle();
    }

    // Done, then the editor gets the result as from its own request.
    private void done(CropActivity crop) throws InterruptedException {
        crop.findViewById(R.id.footer_ib_done).performClick();
        Editor.waitFor("the crop screen to finish", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aSquareCropMovesTheFaceWithThePicture() throws Exception {
        PointF nose = new PointF();
        nose.set(FaceEditState.getInstance().getSelectedFace().shape.points[30]);
        CropActivity crop = crop();
        tap(crop, R.id.crop_icons_container, 0); // 1:1, shown selected from the start
        done(crop);

        Bitmap cropped = Editor.shown(editor);
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(400, FaceEditState.getInstance().getResultBitmap().getHeight());
        int top = (500 - cropped.getHeight()) / 2;
        PointF moved = FaceEditState.getInstance().getSelectedFace().shape.points[30];
        assertEquals(nose.x - (400 - cropped.getWidth()) / 2f, moved.x, 2);
        assertEquals(nose.y - top, moved.y, 2);
        assertEquals(2, editor.historyManager.size());
    }

    @Test
    public void aTurnToTheLeftIsStoredAsThreeQuarters() throws Exception {
        CropActivity crop = crop();
        tap(crop, R.id.hrv_tabs, 1);
        tap(crop, R.id.crop_icons_container, 0); // left
        assertEquals(270, FaceEditState.getInstance().rotation);
        done(crop);

        Bitmap turned = Editor.shown(editor);
        assertEquals(500, turned.getWidth());
        assertEquals(400, turned.getHeight());
        // The face, at the left of the picture, is now at the bottom.
        assertEquals(Editor.SKIN, turned.getPixel(250, 280));
        assertEquals(Editor.BACKGROUND, turned.getPixel(250, 20));
        assertTrue(FaceEditState.getInstance().hasLandmark(FaceEditState.LandmarkRegion.LAND_LIP));
    }

    @Test
    public void aHorizontalFlipMirrorsThePicture() throws Exception {
        CropActivity crop = crop();
        tap(crop, R.id.hrv_tabs, 2);
        tap(crop, R.id.crop_icons_container, 1); // horizontally
        assertTrue(FaceEditState.getInstance().maleFace);
        done(crop);

        Bitmap flipped = Editor.shown(editor);
        assertEquals(400, flipped.getWidth());
        assertEquals(Editor.SKIN, flipped.getPixel(280, 250));
        assertEquals(Editor.BACKGROUND, flipped.getPixel(120, 250));
    }
}
