/*
 * Lays out a TouchImageView with a 400 x 200 bitmap and a RecordingTool, then checks by single
 * taps that the tool gets touches in picture coordinates under fitted, stored and animated zoom.
 * Zoom scale and centre are shared through the FaceEditState singleton. Each test therefore resets
 * them afterwards, and zoomApplied is set to false before refresh so the view reads them again.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.RecordingTool;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    @After
    public void forgetZoom() {
        // -1 in both fields means no stored zoom; the singleton outlives a test, so leaving it set
        // would change the next test's mapping.
        FaceEditState.getInstance().zoomScale = -1;
        FaceEditState.getInstance().zoomCenter.set(-1, -1);
    }

    // A 400 x 200 picture in a 200 x 100 view: it fits at half size.
    private static TouchImageView canvas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView view = new TouchImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        return view;
    }

    private static PointF touch(TouchImageView view, RecordingTool tool, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The tool's listener records both the down and the up, so the second-to-last entry is the
        // down event.
        return tool.touches.get(tool.touches.size() - 2);
    }

    @Test
    public void theToolGetsTouchesAtThePicturePointUnderTheFinger() {
        TouchImageView view = canvas();
        RecordingTool tool = new RecordingTool(0f);
        view.setTool(tool);

        // Fitted at half size, view point (100, 50) maps to picture point (200, 100).
        assertEquals(new PointF(200, 100), touch(view, tool, 100, 50));
        // The tools draw their trails at the finger, in view coordinates.
        assertEquals(new PointF(100, 50), FaceEditState.getInstance().center);

        // The stored zoom: twice the fitted size around the picture's centre.
        FaceEditState.getInstance().zoomScale = 2f;
        FaceEditState.getInstance().zoomCenter.set(0.5f, 0.5f);
        view.zoomApplied = false;
        view.refresh();
        assertEquals(2f, view.getCurrentZoom(), 0.001f);
        // Twice the fitted half size is scale 1, so view (0, 0) is the picture centre (200, 100)
        // less half the view (100, 50), giving (100, 50); view (200, 100) gives (300, 150).
        assertEquals(new PointF(100, 50), touch(view, tool, 0, 0));
        assertEquals(new PointF(300, 150), touch(view, tool, 200, 100));

        // The overlay is drawn with the same mapping.
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // Picture point (100, 50) is the view's top left at this zoom, so the overlay matrix must
        // map it to (0, 0).
        float[] corner = {100, 50};
        tool.overlayMatrix.mapPoints(corner);
        assertEquals(0f, corner[0], 0.001f);
        assertEquals(0f, corner[1], 0.001f);

        // A zoom of -1 is the fitted picture again.
        forgetZoom();
        view.zoomApplied = false;
        view.refresh();
        assertEquals(new PointF(200, 100), touch(view, tool, 100, 50));
    }

    @Test
    public void zoomingToAFacePutsItAtTheCentreAndSharesTheZoom() {
        TouchImageView view = canvas();
        RecordingTool tool = new RecordingTool(0f);
        view.setTool(tool);
        boolean[] done = {false};

        // The focus is given as a fraction of the view: (0.25, 0.5) shows picture point (100, 100).
        view.setZoomAnimated(2f, 0.25f, 0.5f, () -> {
            view.syncZoomScale();
            done[0] = true;
        });
        // Advancing the looper 400 ms lets the animation finish and run its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertTrue(done[0]);
        assertEquals(2f, FaceEditState.getInstance().zoomScale, 0.001f);
        assertEquals(new PointF(0.25f, 0.5f), FaceEditState.getInstance().zoomCenter);
        // At scale 1 with picture point (100, 100) at the centre, the view centre (100, 50) lands
        // on it.
        assertEquals(new PointF(100, 100), touch(view, tool, 100, 50));
    }
}
