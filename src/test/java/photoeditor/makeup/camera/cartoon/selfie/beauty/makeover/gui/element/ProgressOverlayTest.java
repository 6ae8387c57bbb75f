/*
 * Shows and hides a ProgressOverlay's dialog and watches its animated image. The frames come from
 * a thread of their own, so each check clears the frame, waits real time and then idles the main
 * looper to see whether a new frame was set.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

@RunWith(RobolectricTestRunner.class)
public class ProgressOverlayTest {

    /** Clears the frame, lets the animation thread run a few frames' time, and gives the frame shown since. */
    private static Object frameAfterAWhile(ImageView gif) throws InterruptedException {
        gif.setImageDrawable(null);
        // The sleep is real time because the frames come from the animation thread, not from the
        // paused main looper.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idle();
        return gif.getDrawable();
    }

    @Test
    public void theFramesRunWhileShownAndStopOnHideEvenAsTheScreenCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressOverlay overlay = new ProgressOverlay(activity);
        overlay.showProgress(false);
        ImageView gif = ShadowDialog.getLatestDialog().findViewById(R.id.ivGif);
        overlay.hideProgress();
        frameAfterAWhile(gif);

        // Shown again, it animates again.
        overlay.showProgress(false);
        assertNotNull(frameAfterAWhile(gif));

        // Hidden as the screen closes, it stops.
        activity.finish();
        overlay.hideProgress();
        // The first wait absorbs any frame already under way when hiding; only the second must
        // find none.
        frameAfterAWhile(gif);
        assertNull(frameAfterAWhile(gif));
    }
}
