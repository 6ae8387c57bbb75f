/*
 * Shows sticker categories as a horizontal row of icon-and-title cells and keeps one selected
 * position, drawn with a square outline. No row starts selected, because selectedPosition begins
 * at -1. Each bind draws the outline from selectedPosition and installs a click handler. A click
 * on an unselected row has the adapter rebind the old row so it loses its outline, moves the
 * selection, and outlines the clicked cell directly. Every click then reports the layout position
 * to the listener, and a JSONException it throws is logged.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.CategorySelectListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.StickerCategory;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryHolder> {

    private ArrayList<StickerCategory> stickerCategories;
    private Context context;
    private CategorySelectListener listener;

    /**
     * Adapter position of the outlined row, or -1 when no row is selected.
     */
    private int selectedPosition = -1;

    private int itemWidth;
    private int itemHeight;

    public StickerCategoryAdapter(Context context, CategorySelectListener listener,
                                  HorizontalRecyclerView recyclerView, ArrayList<StickerCategory> stickerCategories) {
        this.context = context;
        this.listener = listener;
        this.stickerCategories = stickerCategories;

        itemWidth = recyclerView.getElementWidth();

        itemHeight = recyclerView.getElementHeight();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerCategoryHolder holder, int position) {
        holder.bind(stickerCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return (stickerCategories != null ? stickerCategories.size() : 0);
    }

    @NonNull
    @Override
    public StickerCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View stickerCategoryView = LayoutInflater.from(context).inflate(R.layout.item_sticker_category, parent, false);
        // Each cell is as wide as the element height read at construction.
        stickerCategoryView.getLayoutParams().width = itemHeight;

        StickerCategoryHolder viewHolder = new StickerCategoryHolder(stickerCategoryView);
        stickerCategoryView.setTag(viewHolder);

        return viewHolder;
    }

    class StickerCategoryHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        ImageView outline;
        TextView title;

        StickerCategoryHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.sticker_category_container);

            icon = itemView.findViewById(R.id.icon);
            outline = itemView.findViewById(R.id.sticker_category_outline);
            title = itemView.findViewById(R.id.title);
        }

        void bind(StickerCategory stickerCategory) {
            title.setText(stickerCategory.getTitle());

            Picasso.get().load(stickerCategory.getIcon()).into(icon);

            // Both branches repaint the outline, because a recycled holder keeps the outline from
            // its previous row.
            if (selectedPosition == getAdapterPosition()) {
                setSelected(outline);
            } else {
                setUnselected(outline);
            }

            container.setOnClickListener(view -> {
                // A click on the row already selected skips the rebind but still reaches the
                // listener below.
                if (selectedPosition != getAdapterPosition()) {
                    // notifyItemChanged must receive the old selectedPosition, so it runs before the field is
                    // overwritten.
                    StickerCategoryAdapter.this.notifyItemChanged(selectedPosition);

                    selectedPosition = getAdapterPosition();
                    // The clicked cell is outlined right away instead of waiting for a rebind.
                    setSelected(outline);
                }

                if (listener != null) {
                    try {
                        // The listener gets the layout position while the selection uses the
                        // adapter position. RecyclerView lets these differ while an adapter update
                        // is still pending.
                        listener.onCategorySelected(getLayoutPosition());
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
                }
            });
        }

        void setUnselected(ImageView outline) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
            outline.setImageDrawable(d);
        }

        void setSelected(ImageView outline) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
            outline.setImageDrawable(d);
        }
    }
}
