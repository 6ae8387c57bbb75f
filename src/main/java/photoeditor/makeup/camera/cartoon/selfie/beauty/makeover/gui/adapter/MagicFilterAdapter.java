/*
 * Binds a list of items into a horizontal recycler view, each item having an icon resource, a
 * title and an indicator dot. The listener is handed to every view holder at creation. Every bind
 * draws the icon and title in the unclicked footer colour, and nothing here tracks a selected row.
 * The item width comes from the recycler view, and the height is derived from it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.MagicViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterItemListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.FilterItem2;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DrawableUtils;

public class MagicFilterAdapter extends RecyclerView.Adapter<MagicViewHolder> {

    private ArrayList<FilterItem2> items;
    private FilterItemListener listener;
    private int itemWidth;
    private int itemHeight;

    private int unclickedColor;

    public MagicFilterAdapter(Context context, WindowManager windowManager, ArrayList<FilterItem2> items, FilterItemListener listener, HorizontalRecyclerView recyclerView) {
        this.items = items;
        this.listener = listener;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        itemWidth = recyclerView.getElementWidth();
        // The height is 18 percent of the width, truncated; an element width of 400 px gives 72.
        itemHeight = (int) (itemWidth * 0.18f);

        int colorBlue = ContextCompat.getColor(context, R.color.footerClickedButton1);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);
    }

    @Override
    public void onBindViewHolder(@NonNull MagicViewHolder viewHolder, int position) {
        FilterItem2 model = items.get(position);
        model.setViewHolder(viewHolder);
        viewHolder.title.setText(model.getTitle());
        viewHolder.icon.setImageResource(model.getIconResId());
        // The tint and the text colour are reset on every bind, overwriting any colour a recycled
        // holder carried.
        DrawableUtils.setTintColor(viewHolder.icon, unclickedColor);

        viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        viewHolder.title.setTextColor(unclickedColor);

        // INVISIBLE rather than GONE keeps the dot's space, so rows stay aligned whether or not
        // the indicator shows.
        viewHolder.dot.setVisibility(model.showIndicator ? View.VISIBLE : View.INVISIBLE);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @NonNull
    @Override
    public MagicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magic_filter_item, parent, false);
        // Rows take the derived height as their width; an element width of 400 px gives rows 72 px
        // wide.
        row.getLayoutParams().width = itemHeight;

        MagicViewHolder viewHolder = new MagicViewHolder(row, listener);
        row.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }
}
