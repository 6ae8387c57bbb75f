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
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.LipColorViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.LipColorItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;

public class LipColorAdapter extends RecyclerView.Adapter<LipColorViewHolder> {
    private ArrayList<LipColorItem> items;
    private ButtonListener callback;
    private Context context;
    private int selectedPosition;
    private int rowWidth;

    /**
     * initialPosition is the starting selectedPosition. rowWidth is read from the list's height once, at
     * construction, as the tool screens' other strips size their cells.
     */
    public LipColorAdapter(Context context, WindowManager windowManager, ButtonListener buttonListener, ArrayList<LipColorItem> arrayList, int initialPosition, int clickedColor, int unclickedColor, HorizontalRecyclerView horizontalRecyclerView) {
        this.context = context;
        this.callback = buttonListener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        this.rowWidth = horizontalRecyclerView.getElementHeight();
        this.items = arrayList;
        this.selectedPosition = initialPosition;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return this.items != null ? this.items.size() : 0;
    }

    public int getRowWidth() {
        return this.rowWidth;
    }

    @Override
    public void onBindViewHolder(LipColorViewHolder holder, int i) {
        LipColorItem lipColorItem = this.items.get(i);
        lipColorItem.setHolder(holder);
        holder.icon.setImageResource(lipColorItem.getId());
        if (this.selectedPosition == i) {
            updateSelection(i, true);
        } else {
            updateSelection(i, false);
        }
    }

    @Override
    public LipColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_button_row_detail, viewGroup, false);
        // Every cell gets rowWidth pixels of width: square cells as high as the list.
        viewGroup2.getLayoutParams().width = this.rowWidth;
        LipColorViewHolder lipColorViewHolder = new LipColorViewHolder(this.callback, viewGroup2);
        viewGroup2.setTag(lipColorViewHolder);
        return lipColorViewHolder;
    }

    /**
     * selected picks the visible outline (true) or the transparent one (false). A negative index is
     * ignored, and an out-of-range index throws inside the try and is only logged.
     */
    public void updateSelection(int position, boolean selected) {
        if (position >= 0) {
            // Only a selection (selected) moves selectedPosition, and before the holder lookup, so it moves
            // even when the holder is missing.
            if (selected) this.selectedPosition = position;
            try {
                LipColorViewHolder lipColorViewHolder = this.items.get(position).getHolder();
                if (lipColorViewHolder != null) {
                    Drawable drawable;
                    if (selected) {
                        drawable = ContextCompat.getDrawable(this.context, R.drawable.lip_color_outline_roundrect);
                    } else {
                        drawable = ContextCompat.getDrawable(this.context, R.drawable.lip_color_outline_transparent_roundrect);
                    }
                    lipColorViewHolder.iconOutline.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * The name the callers use for notifyDataSetChanged.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
