/*
 * Drives the editor's bar adapters directly under Robolectric: LipColorAdapter, DetailToolsBar's
 * right arrow, TabAdapter and BadgeButtonAdapter. View holders are either created and bound by
 * hand or laid out inside a real activity, and the main looper is idled so posted work runs before
 * each check. FaceEditState is a shared singleton, so the footer test restores it in a finally
 * block.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.DetailToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.BadgeViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.LipColorViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.LipColorItem;

/**
 * The rules of the rows the tool bars show: the chosen lip colour keeps its outline, a tab the
 * listener refuses gives the selection back to the previous tab, and the footer greys out the face
 * tools when detection found no face.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolRowsTest {

    /**
     * Drawables loaded from one resource share a ConstantState, so comparing it with assertSame
     * tells which outline resource an ImageView shows without comparing any pixels.
     */
    private static Drawable.ConstantState outline(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId).getConstantState();
    }

    @Test
    public void lipColorRowOutlinesTheSelectedColourOnEveryBind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<LipColorItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // All three items use the same drawable, so only the selection can decide which
            // outline each gets.
            items.add(new LipColorItem(R.drawable.lip_color_outline_roundrect, null, null));
        }
        // The assertions below expect position 1 alone to get the solid outline, matching the 1
        // passed right after the item list.
        LipColorAdapter adapter = new LipColorAdapter(activity,
                (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), null, items, 1, 0, 0,
                new HorizontalRecyclerView(activity));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        LipColorViewHolder[] holders = new LipColorViewHolder[3];
        // Bound twice, as a scroll back and forth would.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 3; i++) {
                // Holders are created only on the first pass and rebound on the second. An outline
                // left over from an earlier bind therefore shows up as a failure.
                if (holders[i] == null) holders[i] = adapter.onCreateViewHolder(parent, 0);
                adapter.onBindViewHolder(holders[i], i);
            }
            for (int i = 0; i < 3; i++) {
                // Solid outline for the selected item, transparent outline for the others.
                int expected = i == 1 ? R.drawable.lip_color_outline_roundrect
                        : R.drawable.lip_color_outline_transparent_roundrect;
                assertSame("item " + i + ", pass " + pass, outline(activity, expected),
                        holders[i].iconOutline.getDrawable().getConstantState());
            }
        }
    }

    @Test
    public void theRightArrowStepsThroughNamedFilterButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalRecyclerView list = new HorizontalRecyclerView(activity);
        FrameLayout screen = new FrameLayout(activity);
        // The list gets a fixed 1000 px width inside a real content view, and the looper is idled
        // so layout is done before the buttons arrive.
        screen.addView(list, new FrameLayout.LayoutParams(1000, 100));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView left = new ImageView(activity);
        ImageView right = new ImageView(activity);
        left.setId(R.id.iv_arrow_left);
        right.setId(R.id.iv_arrow_right);
        // The arrows carry the ids the bar looks for. The test relies on the right arrow's click
        // scrolling the list.
        DetailToolsBar bar = new DetailToolsBar(activity, activity.getWindowManager(), EditorTool.BLUR, null, list, left, right, true);
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            thumbnails.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            names.add("Filter " + i);
        }
        bar.setFilterButtons(thumbnails, names);
        shadowOf(Looper.getMainLooper()).idle();

        // Twelve buttons of 100 in a 1000 wide list: one step moves the list by a button.
        right.performClick();
        // A second of looper time lets the scroll run to completion before the offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 12 buttons of 100 px make 1200 px of content, so the end is at 200. An offset of 100
        // shows exactly one button's width.
        assertEquals(100, list.computeHorizontalScrollOffset());
    }

    @Test
    public void refusedTabGivesTheSelectionBackToThePreviousTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        List<String> asked = new ArrayList<>();
        // Kept mutable so the second half of the test can refuse Auto as well.
        List<String> refused = new ArrayList<>(Arrays.asList("Manual"));
        TabAdapter adapter = new TabAdapter(activity, new ArrayList<>(Arrays.asList("Auto", "Manual")), list,
                (position, title, clickedFirst) -> {
                    asked.add(title + (clickedFirst ? " first" : ""));
                    return !refused.contains(title);
                });
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The first tab is selected through the given handler, so the looper must be idled before
        // the holders can be looked up.
        adapter.clickFirstTab(new Handler(Looper.getMainLooper()), list);
        shadowOf(Looper.getMainLooper()).idle();

        TextView auto = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        TextView manual = (TextView) list.findViewHolderForAdapterPosition(1).itemView;
        manual.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Auto is asked first through clickFirstTab, then Manual on the tap. Manual is refused, so
        // the selection goes back to Auto, which is asked again.
        assertEquals(Arrays.asList("Auto first", "Manual", "Auto"), asked);
        int white = ContextCompat.getColor(activity, R.color.white);
        // White marks the selected tab. Manual keeping the deselected colour shows the refusal
        // left it unselected.
        assertEquals(white, auto.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.detail_text_tab_deselected), manual.getCurrentTextColor());

        // A listener refusing both tabs is asked once for each, not again and again in turn.
        refused.add("Auto");
        asked.clear();
        // No idle follows, so the fallback must happen inside the click itself. Two entries show
        // it stops after one round instead of bouncing between two refused tabs.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("Manual", "Auto"), asked);
    }

    @Test
    public void footerGreysOutTheFaceToolsWhenDetectionFoundNoFace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Detection having run with a count of 0 is the no-face state. These setters change the
        // process-wide singleton, which outlives the test.
        FaceEditState.getInstance().setFacesDetected(true);
        FaceEditState.getInstance().setFaceCount(0);
        try {
            ArrayList<AdjustItem> items = new ArrayList<>(Arrays.asList(
                    new AdjustItem("Lip color", R.drawable.icon_lip_color, -1, null),
                    new AdjustItem("Crop", R.drawable.icon_crop, -1, null)));
            HorizontalRecyclerView list = new HorizontalRecyclerView(activity);
            BadgeButtonAdapter adapter = new BadgeButtonAdapter(activity,
                    (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), null, items, list, false);
            BadgeViewHolder lips = adapter.onCreateViewHolder(list, 0);
            BadgeViewHolder crop = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(lips, 0);
            adapter.onBindViewHolder(crop, 1);

            // Lip color needs a face, so it is disabled and uses disabled_button_color. Crop does
            // not need one and stays enabled with the usual footer colour.
            assertFalse(lips.itemView.isEnabled());
            assertEquals(ContextCompat.getColor(activity, R.color.disabled_button_color), lips.title.getCurrentTextColor());
            assertTrue(crop.itemView.isEnabled());
            assertEquals(ContextCompat.getColor(activity, R.color.footerUnclickedButton), crop.title.getCurrentTextColor());
        } finally {
            // Restores the singleton so no later test starts in the no-face state.
            FaceEditState.getInstance().setFacesDetected(false);
            FaceEditState.getInstance().setFaceCount(-1);
        }
    }
}
