/*
 * Drives a horizontal tool bar. selectCategory fills adjustItems from paired icon and label arrays
 * and hands them to a fresh BadgeButtonAdapter. onItemClick forwards each click to the
 * BadgeCallback, then highlights the item and, for the main category, dispatches to a
 * FooterListener. The arrow buttons step the list one row at a time, aligned to the element width,
 * and the scroll listener keeps the arrows in step. The static animating flag links the
 * constructor, the blink animator, scrollRight and the scroll listener: whichever clears it ends
 * the blink. Calls that use the adapter, such as refresh and the arrows, need selectCategory to
 * have run first.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.Meri_Add_Wali_Class;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.BadgeButtonAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.BadgeViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.BadgeCallback;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ArrowVisibility;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.SdkUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

/**
 * Bottom bar of tool badges chosen by setToolsType, with arrow buttons and a one-time blink on the
 * right arrow at first app start.
 */
public class FooterMenu implements BadgeCallback, View.OnClickListener {
    private WindowManager windowManager;
    private ArrayList<AdjustItem> adjustItems;
    private Context context;
    private HorizontalRecyclerView recyclerView;
    /**
     * Null until selectCategory loads one of its known types; refresh, both arrows and the
     * end-of-list checks all read it.
     */
    private BadgeButtonAdapter badgeAdapter;
    private FooterListener footerListener;
    /**
     * Receives every item click before any highlight or dispatch happens.
     */
    private BadgeCallback badgeCallback;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    /**
     * Set on the first scroll state change and never cleared; read through isScrolled.
     */
    private boolean scrolled = false;
    /**
     * Passed on to each adapter that selectCategory builds.
     */
    private boolean showBadge;
    /**
     * -1 until selectCategory runs. reload rebuilds from it, and only the values 0 and 5 change
     * what onItemClick does.
     */
    private int toolsType = -1;
    /**
     * Package-private so DelayedItemAction can reach it; created once per bar in the constructor.
     */
    Meri_Add_Wali_Class meraAD;
    /**
     * Static, so shared by every instance; each constructor resets it. Clearing it stops the blink
     * loop in animateColor after the current cycle.
     */
    private static boolean animating = false;

    static {
        // Lets AppCompat inflate vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Wires both arrow clicks to this bar, creates meraAD, may start the blink and attaches the
     * scroll listener. The badge callback and showBadge are stored last, after the listener is
     * already registered.
     */
    public FooterMenu(Context context, WindowManager windowManager, BadgeCallback callback,
                          HorizontalRecyclerView recyclerView, ImageView arrowLeft, ImageView arrowRight, boolean showBadge) {
        this.context = context;
        this.windowManager = windowManager;
        this.adjustItems = new ArrayList<>();
        this.recyclerView = recyclerView;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;
        // Both arrows share onClick, which tells them apart by view id, so the two ImageViews must
        // carry iv_arrow_left and iv_arrow_right.
        this.arrowLeft.setOnClickListener(this);
        this.arrowRight.setOnClickListener(this);
        meraAD = new Meri_Add_Wali_Class(this.context);

        animating = false;
        // On the first app start the right arrow blinks until the list is scrolled
        if (AppPrefs.isFirstEnterApp(context)) {
            // Set before animateColor starts, because the animator's end listener reads it at the
            // end of every cycle to decide whether to loop.
            animating = true;
            // ObjectAnimator drives the ImageView through setColorFilter(int), cycling between the
            // two grays.
            animateColor(arrowRight, "colorFilter", Color.parseColor("#aaaaaa"), Color.parseColor("#555555"));
            // The flag is cleared at once, so bars created later do not blink.
            AppPrefs.setFirstEnterApp(context, false);
        }
        // Added once per bar. It stays through category changes, because selectCategory only swaps
        // the adapter.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including a user drag, counts as scrolled and ends the
                // blink.
                scrolled = true;
                if (animating) updateArrowRight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // ArrowVisibility.update gets both arrows on every scroll step, including the
                // smooth scrolls the arrow buttons start.
                ArrowVisibility.update(recyclerView, arrowLeft, arrowRight);
            }
        });
        this.badgeCallback = callback;
        this.showBadge = showBadge;
    }

    /**
     * Leaves exactly one item highlighted, the one at index, or none when index matches no item,
     * for example -1.
     */
    private void updateItemHighlightsFor(int index) {
        int size = adjustItems.size();
        boolean selected;
        for (int i = 0; i < size; i++) {
            selected = (i == index);
            updateItemHighlight(i, selected);
        }
    }

    // Scrolls one element to the right, aligned to the element grid
    private void scrollRight() {
        // Pressing the right arrow also ends the blink.
        if (animating) updateArrowRight();

        int itemRowWidth = badgeAdapter.getRowWidth();
        int elemWidth = badgeAdapter.getElementWidth();
        // Guards the modulo and divisions below. Example: row 100 and element 250 give
        // offsetToAlign 50; from offset 120, scrollX is (80 + 50) % 100 = 30, ending at 150.
        if (itemRowWidth == 0) return;
        // The gap between a row boundary and the element grid. It is always in 1..itemRowWidth,
        // and equals itemRowWidth when the element width is a multiple of the row width.
        int offsetToAlign = itemRowWidth - elemWidth % itemRowWidth;

        int offsetX = recyclerView.computeHorizontalScrollOffset();
        // Index of the row the current offset falls in; integer division rounds down for
        // non-negative offsets.
        int nItem = offsetX / itemRowWidth;
        int nextOffset = (nItem + 1) * itemRowWidth;
        // Distance to the next row boundary, in 1..itemRowWidth.
        int towardRight = nextOffset - offsetX;
        int scrollX = (towardRight + offsetToAlign) % itemRowWidth;
        // The modulo gives 0 when the boundary already sits on the grid, and a full row is used
        // instead so every press moves the list. Example: row 100, element 200 and offset 0 give
        // (100 + 100) % 100 = 0, so the list scrolls 100.
        if (scrollX <= 0) scrollX += itemRowWidth;
        recyclerView.smoothScrollBy(scrollX, 0);
    }

    /**
     * Called by DelayedItemAction. It only recolours the holder at that position and leaves every
     * other item as it is.
     */
    public void deselectItem(int position) {
        updateItemHighlight(position, false);
    }

    @Override
    public void onClick(View v) {
        // Exceptions while stepping, such as a missing adapter or a zero row width in scrollLeft,
        // are logged rather than thrown out of the click handler.
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                try {
                    scrollLeft();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case R.id.iv_arrow_right:
                try {
                    scrollRight();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
        }
    }

    // Stops the blinking and hides the right arrow once the end of the list is reached
    private void updateArrowRight() {
        // Clearing the flag makes the animator listener run the end-of-list check instead of
        // restarting.
        animating = false;
        arrowRight.clearAnimation();
        // clearAnimation does not stop property animations started through animate(), so those are
        // cancelled separately.
        if (SdkUtils.isApi14OrAbove()) arrowRight.animate().cancel();

        // With a zero row width the method returns here, and the blink has already been stopped
        // while the arrow keeps its current state.
        int rowWidth = badgeAdapter.getRowWidth();
        if (rowWidth == 0) return;
        // Expects a LinearLayoutManager on the list. findLastVisibleItemPosition gives -1 when
        // nothing is laid out.
        int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int itemsCount = recyclerView.getAdapter().getItemCount();
        int offsetX = recyclerView.computeHorizontalScrollOffset();
        int elemsX = offsetX % rowWidth;
        int offsetToAlign = rowWidth - badgeAdapter.getElementWidth() % rowWidth;

        // The arrow hides only when the last visible position reaches the last item and offset % rowWidth
        // equals offsetToAlign, where scrollRight lands. With row 100 and element 250 that means
        // offset % 100 == 50.
        if (lastVisiblePosition >= (itemsCount - 1) && elemsX == offsetToAlign) {
            arrowRight.setClickable(false);
            arrowRight.setVisibility(View.INVISIBLE);
        } else {
            arrowRight.setClickable(true);
            arrowRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null when the item at position is not currently laid out.
     */
    public View getItemView(int position) {
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Rebuilds the items of one category and installs a fresh adapter for them. For type 5, the
     * first item is highlighted afterwards through a posted task.
     */
    public void selectCategory(int toolsType) {
        this.toolsType = toolsType;

        adjustItems.clear();
        TypedArray iconsArray = null;
        TypedArray labelsArray = null;
        ContextCompat.getColor(context, R.color.footerClickedButton);
        ContextCompat.getColor(context, R.color.footerUnclickedButton);

        // Only types 0, 1, 2 and 5 load arrays; any other type leaves adjustItems empty and keeps
        // the previous adapter.
        switch (toolsType) {
            case 0:
                iconsArray = context.getResources().obtainTypedArray(R.array.flat_ui_icons);
                labelsArray = context.getResources().obtainTypedArray(R.array.flat_ui_labels);
                break;
            case 1:
                iconsArray = context.getResources().obtainTypedArray(R.array.footerRetouchIcons);
                labelsArray = context.getResources().obtainTypedArray(R.array.footerRetouchLabels);
                break;
            case 2:
                iconsArray = context.getResources().obtainTypedArray(R.array.footerMakeupIcons);
                labelsArray = context.getResources().obtainTypedArray(R.array.footerMakeupLabels);
                break;
            case 5:
                iconsArray = context.getResources().obtainTypedArray(R.array.footerPhotometryIcons);
                labelsArray = context.getResources().obtainTypedArray(R.array.footerPhotometryLabels);
                break;
        }

        if (iconsArray != null) {
            for (int i = 0; i < iconsArray.length(); i++) {
                // A missing icon entry gives id 0, which is stored as is.
                int iconId = iconsArray.getResourceId(i, 0);
                // labelsArray needs at least as many entries as iconsArray.
                String title = context.getString(labelsArray.getResourceId(i, 0));
                adjustItems.add(new AdjustItem(title, iconId, -1, null));
            }
            // The adapter is built after the list is filled, and refresh is called only once it is
            // attached to the list.
            badgeAdapter = new BadgeButtonAdapter(context, windowManager, this, adjustItems, recyclerView, showBadge);

            recyclerView.setAdapter(badgeAdapter);
            badgeAdapter.refresh();

            // The arrays are recycled only after the loop has read every id and string. Both are
            // non-null here, because each case sets the pair together.
            iconsArray.recycle();
            labelsArray.recycle();
        }
        // new Handler() binds to the calling thread's looper, so selectCategory must be called on
        // a thread that has one.
        Handler handler = new Handler();
        // Posted so it runs after this call returns. If the first item's holder is still unbound,
        // updateItemHighlight does nothing.
        handler.postDelayed(() -> {
            // This reads the toolsType parameter captured by the lambda, not the field, so a later
            // selectCategory call before this task runs does not change which branch is taken.
            switch (toolsType) {
                case 5:
                    if (adjustItems.size() > 0) updateItemHighlight(0, true);
                    break;
            }
        }, 0);
    }

    // Scrolls one element to the left, aligned to the element grid
    private void scrollLeft() {
        int itemRowWidth = badgeAdapter.getRowWidth();
        int offsetX = recyclerView.computeHorizontalScrollOffset();
        // Same stepping as DetailToolsBar.scrollLeft, but with no zero check: a zero row width
        // throws, and onClick only logs it.
        int nItem = offsetX / itemRowWidth;
        // Example: row 100 and offset 250 give nItem 2 and a target of 100, a scroll of -150. At
        // offset 0 the target is -100, and the list simply stops at its start.
        int nextOffset = (nItem - 1) * itemRowWidth;
        int scrollX = nextOffset - offsetX;
        recyclerView.smoothScrollBy(scrollX, 0);
    }

    public void setListener(FooterListener listener) {
        this.footerListener = listener;
    }

    public void refresh() {
        // Requires an adapter installed by selectCategory.
        badgeAdapter.refresh();
    }

    @Override
    public void onItemClick(View view, int position, View itemView) {
        // Without a callback, a click neither highlights nor dispatches.
        if (badgeCallback != null) {
            Logger.log("onItemClickListener - position %s", position);
            // The callback receives the list view as its third argument, not itemView.
            badgeCallback.onItemClick(view, position, recyclerView);

            if (toolsType == 5) {
                // Type 5 only moves the highlight, and it stays until another click.
                updateItemHighlightsFor(position);
            } else if (toolsType == 0) {
                // Type 0 highlights at once and clears it a second later through
                // DelayedItemAction, so the button lights up only briefly.
                updateItemHighlightsFor(position);

                Handler h = new Handler();
                // DelayedItemAction runs one second later with this bar and the clicked position.
                h.postDelayed(new DelayedItemAction(this, position), 1000);

                // Returning here skips only the dispatch; the highlight and the delayed action are
                // already in place.
                if (footerListener == null) return;
                // Dispatch goes by icon resource id, so reordering the arrays keeps each action;
                // other icons do nothing.
                switch (getItem(position).getIconId()) {
                    case R.drawable.icon_retouch:
                        footerListener.onRetouch();
                        break;
                    case R.drawable.icon_makeup:
                        footerListener.onMakeup();
                        break;
                    case R.drawable.icon_image_filter:
                        footerListener.onImageFilter();
                        break;
                    case R.drawable.icon_artbot:
                        footerListener.onArtbot();
                        break;
                }
            }
        }
    }

    private void updateItemHighlight(int pos, boolean selected) {
        // Throws for a position outside adjustItems. The posted highlight in selectCategory checks
        // the size first.
        BadgeViewHolder holder = adjustItems.get(pos).getBadgeHolder();
        // Items whose holder is not bound are skipped.
        if (holder == null) return;
        TextView tvName = holder.title;
        ImageView ivIcon = holder.icon;
        ViewUtils.updateButtonColor(context, tvName, ivIcon, selected);
    }

    /**
     * Returns null after logging when position is out of range.
     */
    public AdjustItem getItem(int position) {
        try {
            return adjustItems.get(position);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public boolean isScrolled() {
        return scrolled;
    }

    /**
     * Rebuilds the current category, so the items' enabled state follows the faces found since.
     */
    public void reload() {
        // With toolsType still -1 this clears the list and installs no adapter.
        selectCategory(toolsType);
    }

    /**
     * True while the list is moving.
     */
    public boolean isBusy() {
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Four actions reached only from category 0, chosen by the clicked item's icon id.
     */
    public interface FooterListener {
        void onRetouch();

        void onMakeup();

        void onImageFilter();

        void onArtbot();
    }

    public void showRecycler() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaced on every animateColor call; both halves of one blink share this single instance.
     */
    private ArgbEvaluator argbEvaluator;

    // Blinks the view color back and forth while animating is set
    private void animateColor(final View view, String colorMode, int startColor, int endColor) {
        argbEvaluator = new ArgbEvaluator();

        // Two 500 ms halves, start to end and then back, make one blink of 1 s.
        ValueAnimator colorAnimation1 = ObjectAnimator.ofObject(view, colorMode, argbEvaluator, startColor, endColor);
        colorAnimation1.setDuration(500);
        ValueAnimator colorAnimation2 = ObjectAnimator.ofObject(view, colorMode, argbEvaluator, endColor, startColor);
        colorAnimation2.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        // The second half starts when the first ends, so one run of the set is a full trip to
        // endColor and back to startColor.
        animatorSet.play(colorAnimation2).after(colorAnimation1);

        // The listener stays attached to the set across restarts, so it fires at the end of every
        // cycle.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A view no longer on screen ends the blink for good.
                if (!view.isAttachedToWindow()) return;
                // Restarts the whole set while animating is true. The first end after it turns
                // false runs the same end-of-list check as updateArrowRight.
                if (animating) animatorSet.start();
                else {
                    // The blink can also end because a new bar's constructor reset the flag,
                    // without ever calling updateArrowRight. This branch runs the same end-of-list
                    // check so the arrow still ends in the right state. A zero row width leaves
                    // the arrow untouched.
                    int rowWidth = badgeAdapter.getRowWidth();
                    if (rowWidth == 0) return;
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int itemsCount = recyclerView.getAdapter().getItemCount();
                    int offsetX = recyclerView.computeHorizontalScrollOffset();
                    int elemsX = offsetX % rowWidth;
                    int offsetToAlign = rowWidth - badgeAdapter.getElementWidth() % rowWidth;

                    if (lastVisiblePosition >= (itemsCount - 1) && elemsX == offsetToAlign) {
                        arrowRight.setClickable(false);
                        arrowRight.setVisibility(View.INVISIBLE);
                    } else {
                        arrowRight.setClickable(true);
                        arrowRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Called from the constructor before selectCategory has installed an adapter. badgeAdapter
        // is read only in the end branch, after the loop has stopped.
        animatorSet.start();
    }
}
