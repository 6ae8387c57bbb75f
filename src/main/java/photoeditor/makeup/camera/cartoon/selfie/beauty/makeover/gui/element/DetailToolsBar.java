/*
 * Drives a horizontal strip of selectable items: it fills one shared recycler view with lip color
 * swatches, filter thumbnails, named filter buttons or custom color circles, each through its own
 * adapter, and reacts to taps on them. Each tap scrolls the list so the item before the tapped one
 * sits at the left edge. It then moves the highlight to the tapped item and passes the tap to the
 * outer ButtonListener. The mode field records which filter list was built last, and selectedIndex
 * or savedIndex holds the chosen position so a rebuilt list scrolls back to it. Optional arrow
 * buttons page the strip one element at a time; the list builders show them only for more than ten
 * items, and ArrowVisibility updates them while scrolling.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.FilterButtonAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.FilterButtonAdapter2;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.LipColorAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.FilterButtonItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.FilterItem3;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.LipColorItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.pattern.LabelInfo;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ArrowVisibility;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;

public class DetailToolsBar implements ButtonListener, View.OnClickListener {
    /**
     * Which filter list was built last: 0 before any, 1 after setFilterBitmaps with tool code 1 or
     * 2, 2 after setFilterButtons or setCustomColors. It decides which index field a filter click
     * records and which one a rebuild restores.
     */
    private int mode = 0;
    /**
     * Chosen position in mode 1; -1 means none, so setFilterBitmaps restores no scroll.
     */
    private int selectedIndex = -1;
    /**
     * Chosen position in mode 2, also handed to the mode 2 adapters as their initial selection.
     */
    private int savedIndex = 0;
    /**
     * Highlight colors, reloaded from resources by every list builder before it creates its
     * adapter.
     */
    private int clickedColor;
    private int unclickedColor = -1;
    private Context context;
    private WindowManager windowManager;
    private EditorTool tool;
    private ArrayList<LipColorItem> lipItems;
    private ArrayList<FilterItem3> filterItems;
    private ArrayList<FilterButtonItem> filterButtonItems;
    private HorizontalRecyclerView recyclerView;
    private FilterButtonAdapter filterAdapter;
    private FilterButtonAdapter2 filterButtonAdapter;
    private LipColorAdapter lipAdapter;
    private ButtonListener listener;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * When false the arrows start invisible, get no click listener, and the list builders leave
     * their visibility alone.
     */
    private boolean arrowControl;
    /**
     * Gates showRecycler; hideRecycler does not change it, so a later showRecycler still brings
     * the list back.
     */
    private boolean recyclerVisible = true;

    /**
     * The scroll listener reads filterAdapter and filterButtonAdapter on every scroll, so adapters
     * created after construction are seen without re-registering.
     */
    public DetailToolsBar(Context context, WindowManager windowManager, EditorTool tool,
                          ButtonListener listener,
                          HorizontalRecyclerView recyclerView,
                          ImageView leftArrow, ImageView rightArrow, boolean control) {
        this.context = context;
        this.windowManager = windowManager;
        this.tool = tool;
        this.lipItems = new ArrayList<>();
        this.filterItems = new ArrayList<>();
        this.filterButtonItems = new ArrayList<>();
        this.recyclerView = recyclerView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.arrowControl = control;
        Logger.log("toolsType %s, bArrowControl %s", tool, control);
        if (control) {
            this.leftArrow.setOnClickListener(this);
            this.rightArrow.setOnClickListener(this);
        } else {
            hideArrows();
        }
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling leaves the arrows unchanged until a filter or filter button adapter
                // exists, for example while only lip colors are shown.
                if (filterAdapter == null && filterButtonAdapter == null) return;
                ArrowVisibility.update(recyclerView, leftArrow, rightArrow);
            }
        });
    }

    // Scrolls one element to the left, aligned to the element grid
    private void scrollLeft() {
        // Element height of the shown adapter is the grid step. Example: with step 100 and offset
        // 250, nItem is 2 and the target is 100, so scrollX is -150. A zero step throws, and
        // onClick then hides the arrows.
        int step = recyclerView.getAdapter() == filterButtonAdapter ? filterButtonAdapter.getItemHeight() : filterAdapter.getElementHeight();
        int offsetX = recyclerView.computeHorizontalScrollOffset();
        int nItem = offsetX / step;
        int nextOffset = (nItem - 1) * step;
        int scrollX = nextOffset - offsetX;
        recyclerView.smoothScrollBy(scrollX, 0);
    }


    // Scrolls one element to the right, aligned to the element grid
    private void scrollRight() {
        // The named filter buttons step by their own item height across the list's width.
        boolean buttons = recyclerView.getAdapter() == filterButtonAdapter;
        int elemRowWidth = buttons ? filterButtonAdapter.getItemHeight() : filterAdapter.getElementHeight();
        int elemWidth = buttons ? recyclerView.getElementWidth() : filterAdapter.getElementWidth();
        // offsetToAlign is how far the list width overhangs a whole number of steps, so the scroll
        // puts the right edge of the visible area on a step boundary. Example: step 100 and width
        // 350 give offsetToAlign 50; at offset 120, nItem is 1, towardRight 80 and scrollX (80 +
        // 50) % 100 = 30, ending at offset 150 with the right edge at 500. A result of 0 becomes a
        // full step, so each tap moves. A zero step throws, and onClick hides the arrows.
        int offsetToAlign = elemRowWidth - elemWidth % elemRowWidth;

        int offsetX = recyclerView.computeHorizontalScrollOffset();
        int nItem = offsetX / elemRowWidth;
        int nextOffset = (nItem + 1) * elemRowWidth;
        int towardRight = nextOffset - offsetX;
        int scrollX = (towardRight + offsetToAlign) % elemRowWidth;
        if (scrollX <= 0) scrollX += elemRowWidth;
        recyclerView.smoothScrollBy(scrollX, 0);
    }

    private void showArrows() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    public void hideArrows() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds one swatch per entry of the lipColorMatte array; getResourceId gives 0 for an entry
     * that is not a resource. The lip adapter starts with position 0 selected.
     */
    public void initLipColors() {
        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        TypedArray lipColors = context.getResources().obtainTypedArray(R.array.lipColorMatte);
        for (int i = 0; i < lipColors.length(); i++) {
            int iconId = lipColors.getResourceId(i, 0);
            lipItems.add(new LipColorItem(iconId, null, null));
        }
        // The TypedArray is released once all ids are read, as the platform expects after use.
        lipColors.recycle();
        lipAdapter = new LipColorAdapter(context, windowManager, this, lipItems, 0, clickedColor, unclickedColor, recyclerView);

        recyclerView.setAdapter(lipAdapter);
        lipAdapter.refresh();
    }

    public void showRecycler() {
        if (!recyclerVisible) return;
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the arrows on demand, without the adapter check the scroll listener applies.
     */
    public void updateArrows() {
        ArrowVisibility.update(recyclerView, leftArrow, rightArrow);
    }

    @Override
    public void onClick(View v) {
        // Scroll errors, such as a null filterAdapter or a zero step, are logged and the arrows
        // hidden instead of leaving the click handler.
        switch (v.getId()) {
            case R.id.iv_arrow_left:
                try {
                    scrollLeft();
                } catch (Exception e) {
                    Logger.logException(e);
                    hideArrows();
                }
                break;
            case R.id.iv_arrow_right:
                try {
                    scrollRight();
                } catch (Exception e) {
                    Logger.logException(e);
                    hideArrows();
                }
                break;
        }
    }

    /**
     * Updates the list of Bitmaps
     *
     * @param bitmaps  array list of source Bitmaps
     * @param toolCode tool Code
     */
    public void setFilterBitmaps(ArrayList<Bitmap> bitmaps, int toolCode) {
        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        // Each call replaces the thumbnails with one item per bitmap, in the given order.
        filterItems.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            filterItems.add(new FilterItem3(bitmaps.get(i), null, null));
        }

        // Only codes 1 and 2 build an adapter and set mode 1; case 2 falls through into the break.
        // With any other code the previous adapter and mode stay, and the arrow check reads the
        // existing filterAdapter. The adapter's last flag is true for every tool except LIP_COLOR.
        switch (toolCode) {
            case 1:
            case 2:
                mode = 1;
                filterAdapter = new FilterButtonAdapter(context, windowManager, this, filterItems,
                        selectedIndex, clickedColor, unclickedColor, false, tool != EditorTool.LIP_COLOR, recyclerView);
                recyclerView.setAdapter(filterAdapter);
                filterAdapter.refresh();
            default:
                break;
        }

        // Restoring the position needs the mode's index set: selectedIndex starts at -1, so mode 1
        // restores nothing until an item is chosen or setSelectedIndex is called.
        if ((mode == 1 ? selectedIndex : savedIndex) != -1) {
            switch (mode) {
                case 1:
                    recyclerView.smoothScrollToPosition(selectedIndex);
                    break;
                case 2:
                    recyclerView.smoothScrollToPosition(savedIndex);
                    break;
            }
        }
        // With arrow control, eleven or more items show both arrows, ten or fewer hide them.
        if (arrowControl) {
            if (filterAdapter.getItemCount() > 10) {
                showArrows();
            } else {
                hideArrows();
            }
        }
    }

    @Override
    public void onFilterClick(View view, int position) {
        if (view == null) return;
        // offset holds the current scroll offset. The target offset puts the item before the
        // clicked one at the left edge: position 4, step 100 and offset 150 give 300 - 150 = 150.
        int offset = recyclerView.computeHorizontalScrollOffset();
        int offsetToAlign = (position - 1) * filterAdapter.getElementHeight() - offset;
        recyclerView.smoothScrollBy(offsetToAlign, 0);

        // The position goes into the current mode's index field; in mode 0 it is recorded nowhere.
        if (mode == 1) selectedIndex = position;
        if (mode == 2) savedIndex = position;
        // Clearing every item before marking the tapped one leaves it the only marked item among
        // filterItems.
        for (int i = 0; i < filterItems.size(); ++i) {
            filterAdapter.updateSelection(i, false);
        }
        filterAdapter.updateSelection(position, true);

        if (listener != null) listener.onFilterClick(view, position);
    }


    /**
     * Shows buttons with the names of effects
     *
     * @param names   array list of names of effects
     * @param bitmaps array list of source Bitmaps
     */
    public void setFilterButtons(ArrayList<Bitmap> bitmaps, ArrayList<String> names) {
        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        filterButtonItems.clear();
        // Each bitmap takes the name at its index, so names needs at least as many entries as
        // bitmaps; extra names are ignored.
        for (int i = 0; i < bitmaps.size(); i++) {
            filterButtonItems.add(new FilterButtonItem(bitmaps.get(i), names.get(i), null, null));
        }
        // Mode is set before the restore below, so that check only looks at savedIndex, which the
        // adapter also starts with as its selection.
        mode = 2;

        filterButtonAdapter = new FilterButtonAdapter2(context, windowManager, this, filterButtonItems,
                savedIndex, clickedColor, unclickedColor, false, true, recyclerView);
        recyclerView.setAdapter(filterButtonAdapter);
        filterButtonAdapter.refresh();

        if ((mode == 1 ? selectedIndex : savedIndex) != -1) {
            switch (mode) {
                case 1:
                    recyclerView.smoothScrollToPosition(selectedIndex);
                    break;
                case 2:
                    recyclerView.smoothScrollToPosition(savedIndex);
                    break;
            }
        }
        if (arrowControl) {
            if (filterButtonAdapter.getItemCount() > 10) {
                showArrows();
            } else {
                hideArrows();
            }
        }
    }

    @Override
    public void onFilterButtonClick(View view, int position) {
        if (view == null) return;
        // Same alignment as onFilterClick, stepping by the button item height: position 3, step
        // 120 and offset 100 give 240 - 100 = 140.
        int offset = recyclerView.computeHorizontalScrollOffset();
        int offsetToAlign = (position - 1) * filterButtonAdapter.getItemHeight() - offset;
        recyclerView.smoothScrollBy(offsetToAlign, 0);

        // Button taps always record into savedIndex and reach the outer listener through
        // onFilterClick, not onFilterButtonClick.
        savedIndex = position;
        for (int i = 0; i < filterButtonItems.size(); ++i) {
            filterButtonAdapter.setSelected(i, false);
        }
        filterButtonAdapter.setSelected(position, true);

        if (listener != null) listener.onFilterClick(view, position);
    }

    /**
     * Position that mode 2 lists select and scroll to the next time they are built.
     */
    public void setSavedIndex(int position) {
        savedIndex = position;
    }

    public void setCustomColors(ArrayList<LabelInfo> labels) {
        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        filterItems.clear();

        int imgSize = 200;
        int radius = 100;

        // The list always opens with the custom color icon, so labels.get(0) yields no circle;
        // each later label's getCount value is drawn as an ARGB fill color. An empty label list
        // leaves only the icon.
        Bitmap backgroundOrig = BitmapLoader.fromDrawable(ContextCompat.getDrawable(context, R.drawable.icon_custom_color));
        filterItems.add(new FilterItem3(backgroundOrig, null, null));

        // The first entry is the custom color icon, the rest are filled color circles
        for (int i = 1; i < labels.size(); i++) {
            // A radius 100 circle centred at (100, 100) touches all four edges of the 200 pixel
            // square; the corners stay transparent.
            Bitmap circle = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(labels.get(i).getCount());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius, paint);

            filterItems.add(new FilterItem3(circle, null, null));
        }

        filterAdapter = new FilterButtonAdapter(context, windowManager, this, filterItems,
                savedIndex, clickedColor, unclickedColor, true, false, recyclerView);
        recyclerView.setAdapter(filterAdapter);
        filterAdapter.refresh();
        // Mode 2 is set only after the adapter exists, and the scroll to savedIndex runs without
        // the -1 check the other builders use.
        mode = 2;
        recyclerView.smoothScrollToPosition(savedIndex);

        if (arrowControl) {
            if (filterAdapter.getItemCount() > 10) {
                showArrows();
            } else {
                hideArrows();
            }
        }
    }

    /**
     * GONE also frees the strip's layout space; recyclerVisible is left unchanged.
     */
    public void hideRecycler() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onLipColorClick(View view, int position) {
        if (view == null) return;
        int offset = recyclerView.computeHorizontalScrollOffset();
        // Steps by the lip adapter's row width; unlike the filter taps, the chosen position is
        // kept in neither index field.
        int offsetToAlign = (position - 1) * lipAdapter.getRowWidth() - offset;
        recyclerView.smoothScrollBy(offsetToAlign, 0);
        for (int i = 0; i < lipItems.size(); ++i) {
            lipAdapter.updateSelection(i, false);
        }
        lipAdapter.updateSelection(position, true);

        if (listener != null) listener.onLipColorClick(view, position);
    }

    /**
     * Position that mode 1 scrolls back to on the next setFilterBitmaps with code 1 or 2.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
