/*
 * Opens SelfixHistoryActivity through the full Robolectric lifecycle and checks only that its
 * content root is a FrameLayout.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfixHistoryActivityTest {

    @Test
    public void theHistoryScreenShowsItsLayout() {
        SelfixHistoryActivity activity = Robolectric.buildActivity(SelfixHistoryActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the root of the layout the activity set as
        // its content.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
