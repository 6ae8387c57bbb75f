/*
 * Shows sticker categories in a horizontal list and the stickers of the chosen category in a grid,
 * both read from one JSON object whose top-level keys are category names. Each category object
 * holds an icon string under "icon", and every other key except "order" holds one sticker icon
 * string. The constructor finds the views, reads the categories and then builds the adapters. The
 * sticker adapter keeps the same stickers list that onCategorySelected clears and refills, and
 * choosing a sticker hides the grid and passes its drawable and icon string on.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.StickerAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.StickerCategoryAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.CategorySelectListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.StickerClickListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.StickerCategory;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.StickerItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ArrowVisibility;

import timber.log.Timber;

public class StickerPanel implements CategorySelectListener,
        StickerClickListener,
        View.OnClickListener {

    private ArrayList<StickerItem> stickers;
    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;
    private ArrayList<StickerCategory> categories;
    /**
     * Stays -1 until the first pick, so the first category chosen always loads its stickers.
     */
    private int selectedCategory;
    private JSONObject stickerJson;
    private RecyclerView stickerGrid;
    private HorizontalRecyclerView categoryList;
    private Context context;
    private View rootView;
    private StickerListener listener;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private boolean showArrows;

    /**
     * Implemented by the owner: onStickerImageReady receives the tapped sticker's drawable, and
     * onStickerPanelUpdated fires on every category tap, repeat taps included.
     */
    public interface StickerListener {
        void onStickerImageReady(final Drawable drawable);

        void onStickerPanelUpdated();
    }

    public StickerPanel(Context context,
                        View rootView,
                        JSONObject stickersJson,
                        StickerListener listener, ImageView leftArrow, ImageView rightArrow, boolean showArrows) {

        this.context = context;

        this.rootView = rootView;

        this.stickerJson = stickersJson;

        this.listener = listener;

        this.leftArrow = leftArrow;

        this.rightArrow = rightArrow;

        this.showArrows = showArrows;

        initViews();

        loadCategories();

        setupAdapters();

    }

    private void loadCategories() {

        selectedCategory = -1;

        categories = new ArrayList<>();

        for (Iterator<String> keys = stickerJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                StickerCategory category = new StickerCategory();

                category.setName(key);

                // A category with no "icon" entry throws JSONException, which is logged, and that
                // category is left out.
                category.setIcon((String) ((JSONObject) stickerJson.get(key)).get("icon"));

                categories.add(category);

            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        // Empty until a category is chosen; the StickerAdapter gets this same list, so it must be
        // cleared and filled in place, not replaced.
        stickers = new ArrayList<>();
    }

    /**
     * Moves back one column, using the category adapter's item height as the column width: with
     * 100 and offset 250 the target is (2 - 1) * 100 = 100, so dx is -150. categoryAdapter stays
     * null until the runnable posted in setupAdapters has run.
     */
    private void scrollLeft() {
        final int offset = categoryList.computeHorizontalScrollOffset();

        int exceptedOffset = (offset / categoryAdapter.getItemHeight() - 1) * categoryAdapter.getItemHeight();

        int dx = exceptedOffset - offset;

        categoryList.smoothScrollBy(dx, 0);
    }

    /**
     * Moves forward with the same column step, using the remainder of the item width over the step
     * as a gap: a width of 450 and a step of 100 give a gap of 50. Offset 220 then gives distance
     * 130 and dx 30, and offset 250 gives remainder 0, which is raised to 100.
     */
    private void scrollRight() {
        int decorationWidth = categoryAdapter.getItemHeight() - categoryAdapter.getItemWidth() % categoryAdapter.getItemHeight();

        final int offset = categoryList.computeHorizontalScrollOffset();

        int distance = (offset / categoryAdapter.getItemHeight() + 1) * categoryAdapter.getItemHeight() - offset + decorationWidth;

        int dx = distance % categoryAdapter.getItemHeight();

        if (dx <= 0) {
            dx += categoryAdapter.getItemHeight();
        }

        categoryList.smoothScrollBy(dx, 0);
    }

    private void setupAdapters() {
        // Deferred to a later pass of the UI message queue; until it runs, the empty placeholder
        // set in initViews is shown.
        categoryList.post(() -> {
            try {
                categoryAdapter = new StickerCategoryAdapter(this.context, this, categoryList, categories);

                categoryList.setAdapter(categoryAdapter);
            } catch (Exception e) {
                Timber.e(e);
            }
        });

        stickerAdapter = new StickerAdapter(this.context, this.stickerGrid, this, this.stickers);

        stickerGrid.setAdapter(stickerAdapter);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.iv_arrow_left:
                scrollLeft();
                break;

            case R.id.iv_arrow_right:
                scrollRight();
                break;

        }

    }

    private void initViews() {
        categoryList = rootView.findViewById(R.id.hrv_sticker_category);

        // A placeholder with no categories, replaced once the runnable posted in setupAdapters
        // runs.
        categoryList.setAdapter(new StickerCategoryAdapter(
                context,
                this,
                categoryList,
                new ArrayList<>()));

        stickerGrid = rootView.findViewById(R.id.grid_sticker_list);

        // Without showArrows the arrows get no click listener, but the scroll listener below still
        // updates their visibility.
        if (showArrows) {

            this.leftArrow.setOnClickListener(this);

            this.rightArrow.setOnClickListener(this);

        }

        categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ArrowVisibility.update(recyclerView, leftArrow, rightArrow);
            }
        });
    }

    @Override
    public void onCategorySelected(int position) {

        if (this.listener != null) {

            this.listener.onStickerPanelUpdated();

        }

        // Tapping the selected category again only toggles the grid, without reloading its
        // stickers.
        if (this.selectedCategory == position) {

            if (stickerGrid.getVisibility() == View.VISIBLE) {
                stickerGrid.setVisibility(View.INVISIBLE);
            } else {
                stickerGrid.setVisibility(View.VISIBLE);
            }
            return;
        }

        this.selectedCategory = position;

        ((Activity) context).runOnUiThread(() -> {

            try {
                stickerGrid.setVisibility(View.VISIBLE);

                String strCategory = categories.get(position).getName();

                Timber.d("Sticker Category Name: %s", strCategory);

                // The list is cleared only after this lookup succeeds, so a failed lookup is
                // logged and the previous stickers stay in the grid.
                final JSONObject jsonCategoryObject = (JSONObject) stickerJson.get(strCategory);

                stickers.clear();

                for (Iterator<String> keys = jsonCategoryObject.keys(); keys.hasNext(); ) {
                    String key = keys.next();

                    // These are the category's own entries, not stickers, so they are skipped.
                    if (key.equals("order") || key.equals("icon")) {
                        continue;
                    }
                    try {

                        final StickerItem stickerItem = new StickerItem();

                        stickerItem.setIcon((String) jsonCategoryObject.get(key));

                        stickers.add(stickerItem);

                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }

                stickerAdapter.refresh();

                rootView.invalidate();

            } catch (Exception e) {
                Timber.e(e);
            }

        });
    }

    @Override
    public void onStickerClick(String strIcon, ImageView vwStickerItem) {
        Timber.d("strIcon %s, vwStickerItem %s", strIcon, vwStickerItem);

        // The grid is hidden on every tap, but the sticker is handed on and applied only when a
        // listener is set.
        stickerGrid.setVisibility(View.INVISIBLE);

        if (listener != null) {
            listener.onStickerImageReady(vwStickerItem.getDrawable());

            ActivityUtils.applySticker(this.context, strIcon);
        }
    }
}
