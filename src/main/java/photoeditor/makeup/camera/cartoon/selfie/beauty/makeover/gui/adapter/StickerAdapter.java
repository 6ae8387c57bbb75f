/*
 * Shows sticker images in a four-column grid and loads each image into its cell with Picasso. The
 * constructor installs the grid layout manager on the given recycler view. A click on a cell
 * passes the sticker's image and the cell's image view to the listener, but only after the image
 * has loaded. Each cell's height is set after layout from its measured width.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.StickerViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.StickerClickListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.StickerItem;

/**
 * The adapter is declared without a holder type, so binding casts to StickerViewHolder;
 * onCreateViewHolder only produces that type.
 */
public class StickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<StickerItem> stickers;
    private StickerClickListener listener;

    public StickerAdapter(Context context, RecyclerView recyclerView, StickerClickListener listener, ArrayList<StickerItem> stickers) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);

        final RecyclerView.ViewHolder stickerViewHolder = new StickerViewHolder(view, listener);

        return stickerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StickerItem stickerItem = stickers.get(position);

        final RequestCreator requestCreator = Picasso.get().load(stickerItem.getImage());

        requestCreator.into(((StickerViewHolder) holder).image);

        ((StickerViewHolder) holder).container.setOnClickListener(v -> {
            if(listener != null) {
                StickerViewHolder viewHolder = (StickerViewHolder) holder;

                // No placeholder is set here, so a null drawable means the image is not yet shown,
                // and clicks before then are ignored.
                if(viewHolder.image.getDrawable() != null) {
                    Logger.d("model %s; %s; %s", stickerItem, stickerItem.getId(), stickerItem.getImage());
                    listener.onStickerClick(stickerItem.getImage(), viewHolder.image);
                }
            }
        });

        ((StickerViewHolder) holder).container.post(() -> {
            View v =  ((StickerViewHolder) holder).container;
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = v.getWidth();

            float ratio = 0.81395346f;

            // The height is the width times the ratio, truncated; a cell 100 px wide gets 81 px.
            int height = (int)(v.getWidth() * ratio);

            layoutParams.height = height;

            v.setLayoutParams(layoutParams);
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return stickers != null ? stickers.size() : 0;
    }

    /**
     * The name the callers use for notifyDataSetChanged.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
