/*
 * Binds a list of filter buttons into a horizontal recycler view and tracks one selected index.
 * Each button shows a bitmap icon and a name. Binding stores the view holder on its item, and
 * setSelected later reaches the row through that stored holder to swap its outline drawable.
 * Because of this, a selection change repaints only rows that have already been bound. refresh
 * rebinds every row, which reapplies each outline from selectedIndex.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.FilterButtonViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.FilterButtonItem;

public class FilterButtonAdapter2 extends RecyclerView.Adapter<FilterButtonViewHolder> {

    private Context context;
    /**
     * Element height read from the recycler view once, at construction; it also becomes the width
     * of every row this adapter creates.
     */
    private int itemHeight;

    private ArrayList<FilterButtonItem> items;
    private ButtonListener listener;
    /**
     * Index of the outlined item; it starts at initialPosition and changes only when setSelected
     * is called with select true.
     */
    private int selectedIndex;

    public FilterButtonAdapter2(Context context, WindowManager windowManager, ButtonListener listener, ArrayList<FilterButtonItem> items,
                                int initialPosition, int clickedColor, int unclickedColor, boolean independentViewPump, boolean hasBackground, HorizontalRecyclerView recyclerView) {
        this.context = context;
        this.listener = listener;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        int itemWidth = recyclerView.getElementWidth();
        itemHeight = recyclerView.getElementHeight();

        this.items = items;
        selectedIndex = initialPosition;
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterButtonViewHolder viewHolder, int position) {
        FilterButtonItem model = items.get(position);
        // Linking the item to this holder is what lets setSelected find the row later by model
        // index; a recycled holder is relinked to whichever item it is bound to next.
        model.setViewHolder(viewHolder);
        viewHolder.icon.setImageBitmap(model.getBitmap());
        viewHolder.texture.setText(model.getName());

        // Both branches repaint the outline because a recycled holder may still show the outline
        // of the item it displayed before.
        if(selectedIndex == position) {
            setSelected(position, true);
        } else {
            setSelected(position, false);
        }
    }

    @NonNull
    @Override
    public FilterButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_button_text_row_detail, parent, false);
        // The row width is taken from itemHeight, the element height, not from the element width.
        row.getLayoutParams().width = itemHeight;
        FilterButtonViewHolder viewHolder = new FilterButtonViewHolder(listener, row);
        row.setTag(viewHolder);
        return viewHolder;
    }

    public void setSelected(int modelIndex, boolean select) {
        // A negative index returns with no change to the outline or to selectedIndex.
        if(modelIndex < 0) {
            return;
        }

        try {
            // An index past the end of items throws inside the try, and the exception is only
            // logged.
            FilterButtonViewHolder holder = items.get(modelIndex).getViewHolder();
            // Items never bound have no holder, so nothing is drawn for them here; they pick up
            // their outline from selectedIndex when they are first bound.
            if (holder == null) {
                return;
            }

            // Deselecting leaves selectedIndex unchanged, so rebinding that position still
            // outlines it unless another index was selected in the meantime.
            if(!select) {
                Drawable d = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
                holder.iconOutline.setImageDrawable(d);
            } else {
                Drawable d = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
                holder.iconOutline.setImageDrawable(d);

                selectedIndex = modelIndex;
            }
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * The name the callers use for notifyDataSetChanged.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
