/*
 * Exercises CropImageView on an 800 x 400 bitmap in a square view. The crop frame is read back
 * through getCropRect, scaled to a given picture size. It is changed by crop ratio and by touch
 * drags sent straight to onTouchEvent, then carried through a Parcel into a fresh view. A second
 * test checks that a ScheduledAnimator started twice ends once.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation.AnimationCallback;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation.ScheduledAnimator;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    // A 800 x 400 picture in a 400 x 400 view: it shows at half size, from y 100 to 300.
    private static CropImageView cropView(Activity activity) {
        CropImageView view = new CropImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void theFrameIsTheLargestOfItsRatioAndStaysOnThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView view = cropView(activity);
        // With no ratio set, the frame covers the whole picture.
        assertEquals(new Rect(0, 0, 800, 400), view.getCropRect(800, 400));

        view.setCropMode(CropImageView.CropRatio.RATIO_3_2);
        // At 3:2 the full height 400 gives width 600, centred from 100 to 700.
        assertEquals(new Rect(100, 0, 700, 400), view.getCropRect(800, 400));
        view.setCropMode(CropImageView.CropRatio.RATIO_1_1);
        // At 1:1 the 400 square is centred from 200 to 600.
        assertEquals(new Rect(200, 0, 600, 400), view.getCropRect(800, 400));
        // The same frame on the full-size original.
        assertEquals(new Rect(400, 0, 1200, 800), view.getCropRect(1600, 800));

        // On screen the square is 100..300; dragging it right stops at the picture's edge.
        drag(view, 200, 200, 350, 200);
        assertEquals(new Rect(400, 0, 800, 400), view.getCropRect(800, 400));

        // A corner drag keeps the ratio: the top left corner from (200, 100) to (250, 120).
        drag(view, 200, 100, 250, 120);
        // The x move of 50 shrinks the screen square to 150 wide. The height follows to keep 1:1
        // with the bottom right fixed, giving screen x 250..400 and y 150..300, which doubles to
        // (500, 100, 800, 400).
        assertEquals(new Rect(500, 100, 800, 400), view.getCropRect(800, 400));

        // The frame and ratio come back from the saved state.
        Parcel parcel = Parcel.obtain();
        view.onSaveInstanceState().writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        CropImageView restored = cropView(activity);
        restored.onRestoreInstanceState((SavedState) SavedState.CREATOR.createFromParcel(parcel));
        assertEquals(new Rect(500, 100, 800, 400), restored.getCropRect(800, 400));
        assertEquals(CropImageView.CropRatio.RATIO_1_1, restored.getCropMode());
    }

    @Test
    public void aRestartedScheduledAnimationEndsOnce() throws Exception {
        ScheduledAnimator animator = new ScheduledAnimator(new LinearInterpolator());
        AtomicInteger ends = new AtomicInteger();
        animator.setListener(new AnimationCallback() {
            @Override public void onStart() { }
            @Override public void onUpdate(float progress) { }
            @Override public void onEnd() { ends.incrementAndGet(); }
        });
        animator.start(100);
        animator.start(100);
        // Robolectric's clock moves past the 100 ms run, and the real sleep gives the animator's
        // scheduled work time to fire; the restart must not leave the first run's end pending too.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        Thread.sleep(300);
        assertEquals(1, ends.get());
    }
}
