/*
 * Shows filter previews in a horizontal list, one row per filter. Each row holds a thumbnail of
 * the source image with that row's GPUImage filter applied, plus the filter name on a colour
 * chosen by its group. The first task posted to the render looper creates a shared input bitmap
 * and sets it as the GPUImage image, and later render tasks on that looper read it. Because
 * gpuImage holds one image and one filter at a time, setting the filter and rendering happen
 * inside a single posted task. Finished bitmaps reach the views through a main-thread Handler. A
 * click notifies the listener and moves the group selection in the adapter of the attached
 * recycler view.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.looper.LooperThread;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adapter.FilterGroupAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.cache.BitmapCache;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.FilterViewHolder;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.model.FilterItem;

/**
 * Horizontal list of filter thumbnails. Every item not named R.string.neutral reads groups at
 * position - 1, so groups runs one behind items, and a non-neutral item at position 0 would throw.
 * Filtered thumbnails are rendered on the looper thread in renderThread and cached by filter name.
 */
public class FilterPreviewAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private Context context;
    private ArrayList<FilterItem> items;
    private ArrayList<photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterItem> groups;
    private FilterListener listener;
    private GPUImage gpuImage;
    /**
     * Input for every render and the bitmap shown for the neutral item; it stays null until a
     * posted createPreviewBitmap succeeds.
     */
    private Bitmap originalBitmap;
    private Bitmap sourceBitmap;
    /**
     * Position drawn with a border and accent text; it defaults to 1, the first entry after the
     * neutral row when that row is at position 0.
     */
    private int selectedIndex = 1;

    private LooperThread renderThread;
    private BitmapCache bitmapCache;

    /**
     * Group colour strings from R.array.filters_colors, picked by group index modulo their count.
     */
    private String[] colors;

    private int previewBaseHeight;
    private int itemWidth;
    private float widthRatio;
    private HorizontalRecyclerView recyclerView;
    /**
     * Every size field here stays at zero until setSizes runs. With scale still 0,
     * createPreviewBitmap asks for a bitmap 0 pixels wide, createBitmap throws, and the catch
     * finishes the activity.
     */
    private float scale;

    public FilterPreviewAdapter(Context context, LooperThread renderThread,
        FilterListener listener, ArrayList<FilterItem> items,
        ArrayList<photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterItem> groups,
        Bitmap sourceBitmap) {

        this.context = context;

        try{
            // An IllegalStateException from the constructor is reported as missing OpenGL ES 2.0
            // support, and gpuImage is left null.
            this.gpuImage = new GPUImage(context);
        } catch (IllegalStateException e) {
            Logger.e(e);
            gpuImage = null;
            Toast.makeText(context, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
        }

        this.sourceBitmap = sourceBitmap;

        this.items = items;
        this.groups = groups;
        this.listener = listener;

        ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        // getMemoryClass is in megabytes, so 256 gives 268,435,456 bytes, and a quarter of that,
        // 67,108,864, is passed to BitmapCache.
        int memoryClassBytes = am.getMemoryClass() * 1024 * 1024;
        bitmapCache = new BitmapCache(memoryClassBytes / 4);
        this.renderThread = renderThread;

        colors = context.getResources().getStringArray(R.array.filters_colors);
    }

    public void setRecyclerView(HorizontalRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setSizes(final float widthRatio, final int itemWidth, final int previewBaseHeight, final float scale, float heightPercent) {
        this.widthRatio = widthRatio;
        this.itemWidth = itemWidth;
        this.previewBaseHeight = previewBaseHeight;
        this.scale = scale;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewGroup row = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.image_filter_row, parent, false);
        FilterViewHolder viewHolder = new FilterViewHolder(row);
        // itemWidth comes from setSizes, so setSizes must be called before the first row is
        // created.
        row.getLayoutParams().width = itemWidth;

        if(renderThread != null && renderThread.handler != null) {
            // The unfiltered preview bitmap is created once, on the looper thread
            renderThread.handler.post(() -> {
                // Tasks run one at a time on one looper, so after the first successful creation
                // the later posted tasks find originalBitmap set and skip it.
                if(originalBitmap == null) {
                    View rlPreview = row.findViewById(R.id.rl_preview);
                    // The percentage is read from rl_preview's PercentRelativeLayout params in the
                    // freshly inflated row; the cast needs that view's parent to be a
                    // PercentRelativeLayout.
                    float heightPercent = getHeightPercent(rlPreview);

                    Logger.d("heightInPercent %s", heightPercent);
                    createPreviewBitmap(heightPercent);
                }
            });
        }

        row.setTag(viewHolder);
        return viewHolder;
    }

    private void createPreviewBitmap(float heightPercent) {
        // For example, a previewBaseHeight of 400, a heightPercent of 0.5 and a widthRatio of 0.75
        // give 200 by 150. These two values are only logged; the bitmap size comes from scale.
        int imgPreviewHeight = (int) (previewBaseHeight * heightPercent);
        int imgPreviewWidth = (int) (imgPreviewHeight * widthRatio);

        Logger.d("imgPreviewHeight %s", imgPreviewHeight);
        Logger.d("imgPreviewWidth %s", imgPreviewWidth);

        try {
            // The region starts at the source's top-left corner. A scale of 0.5 on a 1000x800
            // source takes the top-left 500x400 area, while a scale above 1 asks for more pixels
            // than exist and createBitmap throws.
            int width = (int) (scale * sourceBitmap.getWidth());
            int height = (int) (scale * sourceBitmap.getHeight());

            originalBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height);
            Logger.d("originalBitmap %s", originalBitmap);
            gpuImage.setImage(originalBitmap);
        } catch (RuntimeException | OutOfMemoryError e) {
            ((Activity) context).runOnUiThread(() -> {
                Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            });

            Logger.e(e);
        }
    }

    private void setPreviewImage(FilterViewHolder viewHolder, Bitmap filterBitmap) {
        // This runs on the looper thread, so the bitmap is handed to the main looper before the
        // view is touched.
        Handler handler= new Handler(context.getMainLooper());
        handler.post(() -> viewHolder.preview.setImageBitmap(filterBitmap));
    }

    private float getHeightPercent(View rlPreview) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) rlPreview.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        float heightPercent = percentLayoutInfo.heightPercent;
        return heightPercent;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder viewHolder, int position) {
        FilterItem model = items.get(position);
        model.setViewHolder(viewHolder);

        // The task is posted so the width is read after layout; the height is then set equal to it
        // to square the preview.
        viewHolder.preview.post(() -> {
            int width = viewHolder.preview.getWidth();
            ViewGroup.LayoutParams previewlayoutParams1 = viewHolder.preview.getLayoutParams();
            previewlayoutParams1.height = width;
        });

        viewHolder.name.setText(model.getName());
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // The neutral row takes the footer colour, and only the other rows read groups.
        if(model.getName().equals(context.getString(R.string.neutral))) {
            viewHolder.name.setBackgroundColor(context.getColor(R.color.footerBackground));
        } else {
            int groupIndex = groups.get(position - 1).getGroupIndex();
            Logger.d("groupIndex %s", groupIndex);

            // For example, with five colours, group 7 uses colors[2].
            viewHolder.name.setBackgroundColor(Color.parseColor(colors[groupIndex % colors.length]));
        }

        if (viewHolder.preview instanceof RoundedImageView) {
            // Both branches set the border and the text colour, because a recycled holder keeps
            // whatever the previous bind drew.
            if (position == selectedIndex) {
                ((RoundedImageView) viewHolder.preview).setBorderWidth(R.dimen.filter_item_border_selected);
                setTextHighlight(viewHolder, true);
            } else {
                ((RoundedImageView) viewHolder.preview).setBorderWidth(0.0f);
                setTextHighlight(viewHolder, false);
            }
        }

        // Rendering and click wiring wait until the preview has been laid out.
        viewHolder.preview.post(() -> {
            viewHolder.preview.invalidate();

            if(renderThread != null && renderThread.handler != null) {
                renderThread.handler.post(() -> {
                    try {
                        if(!model.getName().equals(context.getString(R.string.neutral))) {
                            // A cache hit skips GPU work. On a miss the filter is set and the
                            // bitmap rendered within this one task, so no other row's filter can
                            // come between the two calls.
                            Bitmap filterBitmap = bitmapCache.get(model.getName());
                            if(filterBitmap == null) {
                                gpuImage.setFilter(model.getFilter());
                                filterBitmap = gpuImage.getBitmapWithFilterApplied();
                                bitmapCache.put(model.getName(), filterBitmap);
                            }

                            setPreviewImage(viewHolder, filterBitmap);
                        } else {
                            // If originalBitmap has not been created yet, the neutral preview is
                            // set to null, which clears the image.
                            setPreviewImage(viewHolder, originalBitmap);
                        }
                    } catch (Exception e) {
                        Logger.e(e);

                        ((Activity) context).runOnUiThread(() -> {
                            Toast.makeText(context, context.getString(R.string.low_memory), Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                        });
                    }
                });
            }

            // pos is the position at bind time and is not updated if items move without a rebind.
            final int pos = position;

            viewHolder.itemView.setOnClickListener(view -> {
                if(listener != null) {
                    // Only the clicked row is highlighted here, and selectedIndex is not changed.
                    // The other rows lose their highlight only when they are next bound.
                    setTextHighlight(viewHolder, true);
                    listener.onFilterSelected(model, pos);
                }

                // The group lookup follows the same one-behind rule as onBindViewHolder. The group
                // adapter is read from recyclerView, which setRecyclerView must have set before
                // any click.
                if(!model.getName().equals(context.getString(R.string.neutral))) {
                    int groupIndex = groups.get(pos - 1).getGroupIndex();

                    RecyclerView.Adapter adapter =  recyclerView.getAdapter();
                    if (adapter instanceof FilterGroupAdapter) {
                        ((FilterGroupAdapter)adapter).setSelectedPosition(groupIndex);
                    }
                }
            });
        });
    }

    private void setTextHighlight(FilterViewHolder viewHolder, boolean highlighted) {
        int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        int toolTextColor = ContextCompat.getColor(context, R.color.tool_text_color);
        viewHolder.name.setTextColor(highlighted ? colorAccent : toolTextColor);
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * The name the callers use for notifyDataSetChanged.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
