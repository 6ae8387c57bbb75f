/*
 * Drives a FooterMenu over a HorizontalRecyclerView placed in the activity, checking that each
 * category swaps in its own item list. Clicks on the main category go to the badge callback given
 * at construction and, for four positions, also to the FooterListener. The last part checks the
 * short highlight on a clicked item, which needs a measured, laid-out list and a main looper
 * advanced by hand.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FooterMenuTest {

    @Test
    public void theFooterSwitchesCategoriesAndDispatchesTheMainItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preference is written before the menu is built, so anything the menu reads from it
        // at construction is already false.
        AppPrefs.setFirstEnterApp(activity, false);
        HorizontalRecyclerView list = new HorizontalRecyclerView(activity);
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(list, new FrameLayout.LayoutParams(1000, 200));
        activity.setContentView(screen);
        List<String> calls = new ArrayList<>();
        List<View> anchors = new ArrayList<>();
        // The third argument is the badge callback; recording each anchor shows how many clicks
        // reached it and with which view.
        FooterMenu menu = new FooterMenu(activity, activity.getWindowManager(),
                (view, position, anchor) -> anchors.add(anchor), list,
                new ImageView(activity), new ImageView(activity), false);
        menu.setListener(new FooterMenu.FooterListener() {
            @Override public void onRetouch() { calls.add("retouch"); }
            @Override public void onMakeup() { calls.add("makeup"); }
            @Override public void onImageFilter() { calls.add("filters"); }
            @Override public void onArtbot() { calls.add("artbot"); }
        });

        menu.selectCategory(1);
        assertEquals(activity.getString(R.string.smooth), menu.getItem(0).getLabel());
        assertEquals(14, list.getAdapter().getItemCount());
        menu.selectCategory(2);
        assertEquals(R.drawable.icon_lip_color, menu.getItem(0).getIconRes());
        assertEquals(7, list.getAdapter().getItemCount());
        menu.selectCategory(5);
        assertEquals(R.drawable.icon_brightness, menu.getItem(0).getIconRes());

        menu.selectCategory(0);
        // Runs work posted to the main thread by the category switch before the clicks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Positions 1 to 4 of the main list map in turn to retouch, makeup, filters and artbot.
        menu.onItemClick(null, 1, null);
        menu.onItemClick(null, 2, null);
        menu.onItemClick(null, 3, null);
        menu.onItemClick(null, 4, null);
        // Other main items (crop here) are the editor's, through the badge callback alone.
        menu.onItemClick(null, 5, null);
        assertEquals(Arrays.asList("retouch", "makeup", "filters", "artbot"), calls);
        // All five clicks reach the badge callback, the four listener items included, and the
        // anchor passed is the list itself.
        assertEquals(5, anchors.size());
        assertSame(list, anchors.get(0));

        // The clicked main item lights up and goes back one second later.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Without a measure and layout the list has no bound holder at position 0 whose title
        // colour could be read.
        list.layout(0, 0, 1000, 200);
        menu.onItemClick(null, 0, null);
        int selected = ContextCompat.getColor(activity, R.color.button_selected);
        int deselected = ContextCompat.getColor(activity, R.color.button_deselected);
        assertEquals(selected, menu.getItem(0).getBadgeHolder().title.getCurrentTextColor());
        // Advancing the looper by one second runs the delayed reset that restores the deselected
        // colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(deselected, menu.getItem(0).getBadgeHolder().title.getCurrentTextColor());
    }
}
