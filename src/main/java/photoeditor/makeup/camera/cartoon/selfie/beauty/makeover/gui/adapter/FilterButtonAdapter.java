/*
 * Shows filter previews as bitmap cells in a horizontal strip and marks the chosen filter by
 * swapping the outline drawable on its holder. Each bind hands the holder to its FilterItem3 and
 * then calls updateSelection for that position, which reaches a holder through the item's
 * getViewHolder, so selection can also be changed from outside without rebinding. selectedPosition
 * starts at the constructor's initial position and moves only on a selecting call. Clicks go to
 * the ButtonListener given to each holder.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.FilterViewHolder2;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.FilterItem3;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;

public class FilterButtonAdapter extends RecyclerView.Adapter<FilterViewHolder2> {
    private ArrayList<FilterItem3> items;
    private ButtonListener callback;
    private Context context;
    private int selectedPosition;
    private int elementWidth;
    /**
     * Also used as the width of every cell.
     */
    private int elementHeight;

    /**
     * initialPosition is the starting selectedPosition. Element sizes are read from horizontalRecyclerView once,
     * here, so later size changes on that view are not picked up.
     */
    public FilterButtonAdapter(Context context, WindowManager windowManager, ButtonListener buttonListener, ArrayList<FilterItem3> arrayList, int initialPosition, int clickedColor, int unclickedColor, boolean z, boolean z2, HorizontalRecyclerView horizontalRecyclerView) {
        this.context = context;
        this.callback = buttonListener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        elementWidth = displayMetrics.widthPixels;
        elementWidth = horizontalRecyclerView.getElementWidth();
        elementHeight = horizontalRecyclerView.getElementHeight();
        this.items = arrayList;
        // An initialPosition outside the list never matches a bound position, so no cell shows as
        // selected.
        this.selectedPosition = initialPosition;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty strip.
        return this.items != null ? this.items.size() : 0;
    }

    public int getElementHeight() {
        return elementHeight;
    }

    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder2 holder, int i) {
        FilterItem3 filterItem = this.items.get(i);
        filterItem.bind(holder);
        holder.icon.setImageBitmap(filterItem.getBitmap());
        // Every bind asks again for its position's outline, selected or cleared, so the outlines
        // follow selectedPosition after a refresh.
        if (this.selectedPosition == i) {
            // For the selected cell this stores the same position again, which leaves
            // selectedPosition unchanged.
            updateSelection(i, true);
        } else {
            updateSelection(i, false);
        }
    }

    @Override
    public FilterViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_button_row_detail, viewGroup, false);
        // Cells are as wide as the element height; for example, elementHeight 150 gives cells 150
        // px wide.
        viewGroup2.getLayoutParams().width = this.elementHeight;
        FilterViewHolder2 filterViewHolder = new FilterViewHolder2(this.callback, viewGroup2);
        // Tagging the row with its holder lets code that has only the row view get the holder back
        // through getTag.
        viewGroup2.setTag(filterViewHolder);
        return filterViewHolder;
    }

    /**
     * Only selected == true moves selectedPosition; false just clears the outline. A negative index is
     * ignored, and an index past the end throws inside the try and is only logged. An item without
     * a holder changes nothing.
     */
    public void updateSelection(int position, boolean selected) {
        if (position < 0) {
            return;
        }
        try {
            // The holder comes from the item, not from a position lookup in the list view.
            FilterViewHolder2 filterViewHolder = this.items.get(position).getViewHolder();
            if (filterViewHolder == null) {
                return;
            }
            if (!selected) {
                Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.lip_color_outline_transparent_roundrect);
                filterViewHolder.iconOutline.setImageDrawable(drawable);
            } else {
                Drawable drawable2 = ContextCompat.getDrawable(this.context, R.drawable.lip_color_outline_square_roundrect);
                filterViewHolder.iconOutline.setImageDrawable(drawable2);
                this.selectedPosition = position;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The name the callers use for notifyDataSetChanged.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
