package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

@RunWith(RobolectricTestRunner.class)
public class OnboardingDialogTest {

    @Test
    public void continuePastTheLastVideoClosesTheDialogAndReportsFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        assertEquals(1, finished[0]);
    }
}
