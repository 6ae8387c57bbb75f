/*
 * Opens CropActivity with original and result bitmaps already in FaceEditState, and finds its help
 * dialog by the class-name fragment tag. On the first opening the crop video shows, and "got it"
 * dismisses it. A second opening in the same test adds no help fragment, so the first use is
 * remembered beyond the activity.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.help.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.CropActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpDialogTest {

    @Before
    public void leaveAnEdit() {
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        FaceEditState.getInstance().setOriginalBitmap(picture);
        FaceEditState.getInstance().setResultBitmap(picture);
    }

    // The crop tool as the editor opens it, 300 ms on, when the help would be up.
    private static HelpDialogFragment openCrop() {
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (HelpDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(HelpDialogFragment.class.getName());
    }

    @Test
    public void theHelpVideoShowsOnTheToolsFirstUseOnly() {
        HelpDialogFragment help = openCrop();
        assertTrue(help.getDialog().isShowing());
        VideoView video = help.getView().findViewById(R.id.vv_help_video);
        // The video is loaded from the raw resource crop_video through an android.resource URI for
        // the app's package.
        assertEquals("android.resource://" + video.getContext().getPackageName() + "/" + R.raw.crop_video,
                shadowOf(video).getVideoPath());
        help.getView().findViewById(R.id.btn_got_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismissal the dialog is either gone or no longer showing; both count.
        assertTrue(help.getDialog() == null || !help.getDialog().isShowing());

        // null means no help fragment was added on this second opening.
        assertNull(openCrop());
    }
}
