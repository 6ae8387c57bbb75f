/*
 * Tests OnboardingDialog's three-video pager. The continue button pages forward, and on the last
 * page it dismisses the dialog and calls onFinished once. Moving away from a page stops its video.
 * Robolectric's ShadowVideoView records start and stop calls, so video state can be read without
 * real playback.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

@RunWith(RobolectricTestRunner.class)
public class OnboardingDialogTest {

    @Test
    public void continuePastTheLastVideoClosesTheDialogAndReportsFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener count calls, since a captured local int
        // can't be changed.
        int[] finished = {0};
        OnboardingDialog dialog = new OnboardingDialog(activity, new OnboardingListener() {
            @Override public void onFinished() { finished[0]++; }
            @Override public void onSkipped() { }
        });
        dialog.show();

        // Three videos: two taps page on, the third closes.
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.continue_btn).performClick();
        }

        assertFalse(dialog.isShowing());
        // Exactly one call: the closing tap reports finishing once, and onSkipped is left empty
        // since only finishes are counted.
        assertEquals(1, finished[0]);
    }

    @Test
    public void movingOnStopsTheVideoOfThePageLeftBehind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is null because this test never finishes or skips.
        OnboardingDialog dialog = new OnboardingDialog(activity, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = dialog.findViewById(R.id.viewpager_videos);
        // Taken while page 0 is still attached as the pager's first child.
        VideoView first = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.video_view_onboarding);

        // On the last page, the first is destroyed and the last one plays.
        pager.setCurrentItem(2, false);
        // Jumping two pages with smoothScroll false takes the pager's last child as the view of
        // page 2.
        VideoView last = ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.video_view_onboarding);
        assertEquals(ShadowVideoView.STOP, shadowOf(first).getCurrentVideoState());
        assertEquals(ShadowVideoView.START, shadowOf(last).getCurrentVideoState());
    }
}
