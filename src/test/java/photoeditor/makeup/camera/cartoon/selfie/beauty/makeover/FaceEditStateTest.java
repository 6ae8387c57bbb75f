/*
 * Checks FaceEditState.hasLandmark, which tells whether all of a face region's points lie inside
 * the current picture. Each case rebuilds the shared singleton through faceWithPoint with a single
 * point moved, so the outcome depends on that point alone. The rotation field decides whether the
 * picture's width and height are swapped before the bounds check.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState.LandmarkRegion.LAND_EYE;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState.LandmarkRegion.LAND_LIP;
import static photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState.LandmarkRegion.LAND_NOSE;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEditStateTest {

    // A 200×100 picture, turned by rotation, with one face whose points all sit at (10, 10) but point index at (x, y).
    private static FaceEditState faceWithPoint(int index, float x, float y, int rotation) {
        // The singleton is reused across calls and tests, so every field that hasLandmark reads is
        // set again here.
        FaceEditState state = FaceEditState.getInstance();
        state.setResultBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        FaceInfo face = new FaceInfo();
        for (PointF point : face.shape.points) {
            point.set(10, 10);
        }
        // Every other point sits at (10, 10), inside even a 100-wide frame, so only this point can
        // put a region outside.
        face.shape.points[index].set(x, y);
        state.setFaces(new FaceInfo[]{face}, 1);
        state.setSelectedFace(0);
        // Only the field is set; the bitmap itself stays 200x100 and upright.
        state.rotation = rotation;
        return state;
    }

    @Test
    public void aRegionIsInsideWhenAllItsOwnPointsAreInThePicture() {
        // The far corner (200, 100) still counts as inside, so the bounds include the width and
        // height themselves, and x 201 is one past them. Point 40 belongs to the eyes but not to
        // the lips.
        assertTrue(faceWithPoint(40, 200, 100, 0).hasLandmark(LAND_EYE));
        assertFalse(faceWithPoint(40, 201, 50, 0).hasLandmark(LAND_EYE));
        assertTrue(faceWithPoint(40, 201, 50, 0).hasLandmark(LAND_LIP));
        // The nose also needs the inner eye corners 39 and 42.
        assertFalse(faceWithPoint(42, -1, 50, 0).hasLandmark(LAND_NOSE));
        // Without a face every region counts as inside, without a picture none does.
        FaceEditState.getInstance().setFaceCount(0);
        assertTrue(FaceEditState.getInstance().hasLandmark(LAND_EYE));
        // Clearing currentBitmap is the step that leaves hasLandmark without a picture.
        FaceEditState.getInstance().currentBitmap = null;
        assertFalse(FaceEditState.getInstance().hasLandmark(LAND_EYE));
    }

    @Test
    public void aQuarterTurnInEitherDirectionSwapsTheAxes() {
        // CropActivity stores a turn either way as 90 or 270 (rotations in 0..359).
        for (int rotation : new int[]{90, 270}) {
            // After a quarter turn the 200x100 picture is checked as 100 wide and 200 tall, so
            // (50, 150) is inside and (150, 50) is past the width.
            assertTrue(faceWithPoint(40, 50, 150, rotation).hasLandmark(LAND_EYE));
            assertFalse(faceWithPoint(40, 150, 50, rotation).hasLandmark(LAND_EYE));
        }
        // A half turn keeps the picture 200x100, so y 150 is past the height of 100.
        assertFalse(faceWithPoint(40, 50, 150, 180).hasLandmark(LAND_EYE));
    }
}
