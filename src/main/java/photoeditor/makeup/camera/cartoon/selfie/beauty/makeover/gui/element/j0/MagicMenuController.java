/*
 * Drives a horizontal list of toggleable filters. setup builds one item per icon in the magic
 * filter resources, all switched on, and attaches the adapter and, when arrows are enabled, the
 * arrow clicks; it must run before any click or scroll, since those read the list and adapter it
 * creates. Each item click flips one item and sends the whole on/off array to the selection
 * listener. The arrows scroll in steps of the adapter's item height.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.MagicFilterAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterItemListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterSelectionListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.FilterItem2;

public class MagicMenuController implements FilterItemListener, View.OnClickListener {
    private Context context;

    private WindowManager windowManager;
    private HorizontalRecyclerView recyclerView;
    private ArrayList<FilterItem2> filterItems;

    private ImageView leftArrow;
    private ImageView rightArrow;

    private boolean showArrows = false;

    private MagicFilterAdapter adapter;
    private FilterSelectionListener selectionListener;

    public MagicMenuController(Context context, WindowManager windowManager, HorizontalRecyclerView recyclerView,
            FilterSelectionListener selectionListener,
            ImageView leftArrow, ImageView rightArrow, boolean showArrows) {
        this.context = context;
        this.windowManager = windowManager;
        this.recyclerView = recyclerView;
        this.selectionListener = selectionListener;

        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.showArrows = showArrows;
    }

    public void setup() {
        TypedArray filterIcons = context.getResources().obtainTypedArray(R.array.magicFilterIcons);
        TypedArray filterLabelIds = context.getResources().obtainTypedArray(R.array.magicFilterLabels);

        filterItems = new ArrayList<>();

        // Labels are read at the same index as icons, so the label array needs at least as many
        // entries as the icon array; a missing entry yields id 0, which getString cannot resolve.
        for (int i = 0; i < filterIcons.length(); i++) {
            String label = context.getString(filterLabelIds.getResourceId(i, 0));
            FilterItem2 filterItem = new FilterItem2(label,
                    filterIcons.getResourceId(i, 0));
            // Every filter starts selected, so the first array sent to the listener has exactly
            // one false entry.
            filterItem.showIndicator = true;

            filterItems.add(filterItem);
        }

        adapter = new MagicFilterAdapter(context, windowManager, filterItems, this, recyclerView);

        recyclerView.setAdapter(adapter);

        if (showArrows) {
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Recycled only after the loop; neither array may be read after this.
        filterIcons.recycle();
        filterLabelIds.recycle();
    }

    @Override
    public void onItemClick(View view, int position) {
        FilterItem2 filterItem = filterItems.get(position);
        // Toggles rather than sets, so a second click on the same item undoes the first.
        filterItem.showIndicator = !filterItem.showIndicator;
        adapter.notifyDataSetChanged();
        if (selectionListener != null) {
            // A fresh snapshot in list order on each click: with three filters and the second
            // clicked once from the start state, the listener gets {true, false, true}.
            int size = filterItems.size();
            boolean[] selection = new boolean[size];
            for (int i = 0; i < size; i++) {
                selection[i] = filterItems.get(i).showIndicator;
            }
            selectionListener.onSelectionChanged(selection);
        }
    }

    // Scrolls back by one item step, snapping to an item boundary
    private void scrollLeft() {
        int currentOffsetX = recyclerView.computeHorizontalScrollOffset();

        // Integer division finds the item holding the offset, and one step back gives its
        // predecessor's start: item height 100 and offset 250 give (2 - 1) * 100 = 100.
        int toX = (currentOffsetX / adapter.getItemHeight() - 1) * adapter.getItemHeight();

        // Made relative: 100 - 250 = -150, a leftward scroll landing on 100; from an exact
        // boundary such as 200 the move is -100.
        toX = toX - currentOffsetX;

        recyclerView.smoothScrollBy(toX, 0);
    }

    // Scrolls forward by one item step, accounting for the partial item left at the edge
    private void scrollRight() {
        // The extra step is item height minus (item width % item height): height 100 and width 250
        // give 100 - 50 = 50.
        int itemWidth = adapter.getItemHeight();
        int widthRest = adapter.getItemWidth() % itemWidth;
        itemWidth = itemWidth - widthRest;

        int currentOffsetX = recyclerView.computeHorizontalScrollOffset();

        int toX = (currentOffsetX / adapter.getItemHeight() + 1) * adapter.getItemHeight();

        toX = toX - currentOffsetX + itemWidth;
        // At offset 230 this is (300 - 230 + 50) % 100 = 20; the sum before the modulo is always
        // positive, so only 0 needs the fix below.
        toX = toX % adapter.getItemHeight();

        // Zero would mean no movement, so a full item height is used: at offset 250, (300 - 250 +
        // 50) % 100 = 0 becomes 100.
        if (toX <= 0) {
            toX = toX + adapter.getItemHeight();
        }
        recyclerView.smoothScrollBy(toX, 0);
    }


    @Override
    public void onClick(View v) {
        // Ids other than the two arrows fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_arrow_left: {
                scrollLeft();
                break;
            }
            case R.id.iv_arrow_right: {
                scrollRight();
                break;
            }
        }
    }
}
