/*
 * Drives the filter strip: a horizontal list of filter thumbnails. Picking one sets that filter on
 * a shared GPUImage drawing into a GLSurfaceView, and a second list of filter groups scrolls to
 * follow the strip. loadFilterModels builds a static list once per process, with a Neutral entry
 * at index 0. setSourceBitmap must run before any scrolling or selection: it measures the layout,
 * builds the FilterPreviewAdapter around that list and the shared render thread, and preselects
 * index 1. Taps come back through onFilterSelected, which scrolls the chosen thumbnail into place,
 * flashes its label, applies its filter and passes the event to the outer listener, while the
 * arrow buttons move the strip one column at a time.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.FilterFactory;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.AbigailLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.AddisonLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.AmeliaLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.BrannanFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.CharlotteLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EarlyBirdFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.ElaLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.ElizabethLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EmilyLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EmmaLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.EvelynLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.HarperLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.MadisonLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.MiaLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.OliviaLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.SophiaLook;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.lookup.ToasterFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.looper.LooperThread;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adapter.FilterGroupAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter.FilterPreviewAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation.ViewAnimations;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterTapListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.model.FilterItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ArrowVisibility;

import timber.log.Timber;

public class FilterPanel
        implements FilterListener,
        FilterTapListener,
        View.OnClickListener {

    /**
     * Built once per process by loadFilterModels and shared by every panel; index 0 is always the
     * Neutral entry.
     */
    private static ArrayList<FilterItem> filterModels = null;
    /**
     * Each entry's getGroupIndex is the thumbnailList position to scroll to when the matching
     * strip item becomes the first visible one.
     */
    private ArrayList<photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterItem> filterGroups;
    private HorizontalRecyclerView filterList;
    private HorizontalRecyclerView thumbnailList;
    private Context context;
    private GPUImage gpuImage;
    private static LooperThread renderThread;
    private FilterPreviewAdapter adapter;
    private float displayWidth;
    private float displayHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Width of one strip column in pixels, set by updateLayoutMetrics; every arrow and selection
     * scroll is worked out from it.
     */
    private int columnWidth;
    private int elementWidth;
    private int elementHeight;
    private float aspectRatio;
    private GLSurfaceView glView;
    private TextView labelView;
    private FilterListener listener;
    /**
     * Last position handled by onFilterSelected; it is -1 until the first tap, so the first
     * selection of any position, 0 included, always goes through.
     */
    private int selectedPosition = -1;
    private TouchImageView filterPreview;

    public FilterPanel(Context context,
                       GPUImage gpuImage,
                       HorizontalRecyclerView filterList,
                       HorizontalRecyclerView thumbnailList,
                       TouchImageView filterPreview,
                       GLSurfaceView glView,
                       TextView labelView,
                       FilterListener listener,
                       ArrayList<photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterItem> filterGroups, ImageView leftArrow, ImageView rightArrow) {
        this.context = context;

        this.filterGroups = filterGroups;

        this.filterPreview = filterPreview;

        this.filterList = filterList;

        this.labelView = labelView;

        this.glView = glView;

        leftArrow.setOnClickListener(this);

        rightArrow.setOnClickListener(this);

        this.gpuImage = gpuImage;

        // Binds the GPUImage to the surface view, so the later setImage, setFilter and
        // requestRender calls draw there.
        this.gpuImage.setGLSurfaceView(this.glView);

        this.listener = listener;

        this.thumbnailList = thumbnailList;

        this.filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ArrowVisibility.update(recyclerView, leftArrow, rightArrow);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                // Returns RecyclerView.NO_POSITION (-1) on an empty strip, which the position > 0
                // test treats the same as Neutral.
                int position = layoutManager.findFirstVisibleItemPosition();

                // Position 0 (neutral) has no group, and filterGroups runs one behind every other
                // position the strip can report. A null entry only skips the sync.
                final photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterItem filterGroup = position > 0 ? filterGroups.get(position - 1) : null;

                if (filterGroup != null) {
                    final int scrollPosition = filterGroup.getGroupIndex();

                    // Keeps the group list's highlight in step with the scroll; an adapter of any
                    // other type is only scrolled.
                    thumbnailList.smoothScrollToPosition(scrollPosition);

                    RecyclerView.Adapter adp = thumbnailList.getAdapter();

                    if (adp instanceof FilterGroupAdapter) {
                        ((FilterGroupAdapter) adp).setSelectedPosition(scrollPosition);
                    }
                }

            }
        });

        // Started once per process, as filterModels is built once, and shared by every panel's
        // FilterPreviewAdapter built in setSourceBitmap, so no panel leaves a thread behind.
        if (renderThread == null) {
            renderThread = new LooperThread();

            renderThread.start();
        }
    }

    /**
     * Must run after bitmapWidth and bitmapHeight are set, since it reads them.
     */
    private void updateLayoutMetrics() {

        elementWidth = filterList.getElementWidth();

        elementHeight = filterList.getElementHeight();

        filterPreview.getElementBottom();

        filterList.getElementTop();

        displayWidth = filterPreview.getElementWidth();

        displayHeight = filterPreview.getElementHeight();

        // The preview sizes read above are replaced by the bitmap's own, so aspectRatio is the
        // bitmap's width over its height: 1200 by 1600 gives 0.75.
        displayWidth = bitmapWidth;

        displayHeight = bitmapHeight;

        aspectRatio = displayWidth / displayHeight;

        // Four and a half columns fill the strip width: an elementWidth of 900 gives a columnWidth
        // of 200.
        columnWidth = (int) (elementWidth / 4.5);

        Timber.d("columnWidth %s", columnWidth);

    }

    public static ArrayList<FilterItem> getFilterModels() {
        return filterModels;
    }

    /**
     * Scrolls back to the start of the column before the one the offset falls in. With columnWidth
     * 200 and offset 450 the target is (2 - 1) * 200 = 200, so dx is -250; at offset 400 dx is
     * -200. While columnWidth is still zero, before setSourceBitmap, the integer division throws
     * ArithmeticException.
     */
    private void scrollToPreviousColumn() {
        final int offset = filterList.computeHorizontalScrollOffset();

        int exceptedOffset = (offset / columnWidth - 1) * columnWidth;

        int dx = exceptedOffset - offset;

        filterList.smoothScrollBy(dx, 0);
    }

    /**
     * Scrolls forward by 1 to columnWidth pixels, using the remainder of elementWidth over
     * columnWidth as a trailing gap. With elementWidth 900 and columnWidth 200 the gap is 100;
     * offset 450 gives distance 600 - 450 + 100 = 250 and dx 50. Offset 500 gives distance 200,
     * whose remainder 0 is raised to a full column of 200.
     */
    private void scrollToNextColumn() {

        int decorationWidth = columnWidth - elementWidth % columnWidth;

        final int offset = filterList.computeHorizontalScrollOffset();

        int distance = (offset / columnWidth + 1) * columnWidth - offset + decorationWidth;

        int dx = distance % columnWidth;

        if (dx <= 0) {
            dx += columnWidth;
        }

        filterList.smoothScrollBy(dx, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the two filter arrows are handled; any other view id does nothing.
        switch (view.getId()) {
            case R.id.iv_arrow_left_filters:
                scrollToPreviousColumn();
                break;
            case R.id.iv_arrow_right_filters:
                scrollToNextColumn();
                break;
        }
    }

    /**
     * Returns at once after the first build, so dynamicFilters counts only on whichever call comes
     * first, and later calls, including setSourceBitmap's null, change nothing.
     */
    public static void loadFilterModels(Context context, ArrayList<String> dynamicFilters) {

        if (filterModels != null) {
            return;
        }

        // Maps each label to its filter and type; each filter object is made once here and stays
        // held by its FilterItem for the life of the process.
        final HashMap<String, Pair<GPUImageFilter, FilterFactory.FilterType>> filterLabelStyle = new HashMap<>();

        filterLabelStyle.put("Emma", new Pair<>(new EmmaLook(context), FilterFactory.FilterType.I_EMMA));

        filterLabelStyle.put("Olivia", new Pair<>(new OliviaLook(context), FilterFactory.FilterType.I_OLIVIA));

        filterLabelStyle.put("Ava", new Pair<>(new BrannanFilter(context), FilterFactory.FilterType.I_AVA));

        filterLabelStyle.put("Issabella", new Pair<>(new EarlyBirdFilter(context), FilterFactory.FilterType.I_ISABELLA));

        filterLabelStyle.put("Sophia", new Pair<>(new SophiaLook(context), FilterFactory.FilterType.I_SOPHIA));

        filterLabelStyle.put("Mia", new Pair<>(new MiaLook(context), FilterFactory.FilterType.I_MIA));

        filterLabelStyle.put("Charlotte", new Pair<>(new CharlotteLook(context), FilterFactory.FilterType.I_CHARLOTTE));

        filterLabelStyle.put("Amelia", new Pair<>(new AmeliaLook(context), FilterFactory.FilterType.I_AMELIA));

        filterLabelStyle.put("Evelyn", new Pair<>(new EvelynLook(context), FilterFactory.FilterType.I_EVELYN));

        filterLabelStyle.put("Abigail", new Pair<>(new AbigailLook(context), FilterFactory.FilterType.I_ABIGAIL));

        filterLabelStyle.put("Harper", new Pair<>(new HarperLook(context), FilterFactory.FilterType.I_HARPER));

        filterLabelStyle.put("Emily", new Pair<>(new EmilyLook(context), FilterFactory.FilterType.I_EMILY));

        filterLabelStyle.put("Elizabeth", new Pair<>(new ElizabethLook(context), FilterFactory.FilterType.I_ELIZABETH));

        filterLabelStyle.put("Avery", new Pair<>(new ToasterFilter(context), FilterFactory.FilterType.I_AVERY));

        filterLabelStyle.put("Addison", new Pair<>(new AddisonLook(context), FilterFactory.FilterType.I_SOFIA));

        filterLabelStyle.put("Ela", new Pair<>(new ElaLook(context), FilterFactory.FilterType.I_ELLA));

        filterLabelStyle.put("Madison", new Pair<>(new MadisonLook(context), FilterFactory.FilterType.I_MADISON));

        //GPUIMAGE
        filterLabelStyle.put("Sketch", new Pair<>(new GPUImageSketchFilter(), FilterFactory.FilterType.GPU_SKETCH));

        filterLabelStyle.put("Convolution3x3", new Pair<>(new GPUImage3x3ConvolutionFilter(), FilterFactory.FilterType.THREE_X_THREE_CONVOLUTION));

        filterLabelStyle.put("Pixelation", new Pair<>(new GPUImagePixelationFilter(), FilterFactory.FilterType.PIXELATION));

        filterLabelStyle.put("ColorInvert", new Pair<>(new GPUImageColorInvertFilter(), FilterFactory.FilterType.INVERT));

        filterLabelStyle.put("Brightness", new Pair<>(new GPUImageBrightnessFilter((float) 1), FilterFactory.FilterType.BRIGHTNESS));

        filterLabelStyle.put("Blend Overlay", new Pair<>(new GPUImageOverlayBlendFilter(), FilterFactory.FilterType.BLEND_OVERLAY));

        filterLabelStyle.put("Temperature", new Pair<>(new GPUImageWhiteBalanceFilter((float) 5000, 0.0f), FilterFactory.FilterType.WHITE_BALANCE));

        filterLabelStyle.put("Vignette", new Pair<>(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f), FilterFactory.FilterType.VIGNETTE));

        filterModels = new ArrayList<FilterItem>();

        // Neutral always takes index 0, and onFilterSelected never sets a filter for position 0,
        // so this EmmaLook is not applied from the strip.
        filterModels.add(new FilterItem("Neutral", new EmmaLook(context), FilterFactory.FilterType.I_NEUTRAL));

        // With no list, every mapped filter is added in HashMap iteration order, not in the order
        // of the put calls above.
        if (dynamicFilters == null) {
            for (Map.Entry<String, Pair<GPUImageFilter, FilterFactory.FilterType>> entry : filterLabelStyle.entrySet()) {

                Pair<GPUImageFilter, FilterFactory.FilterType> value = entry.getValue();

                FilterItem fm = new FilterItem(entry.getKey(), value.first, value.second);

                filterModels.add(fm);

            }
        } else {

            // Names must match the keys above exactly as spelled; unknown names are skipped, and a
            // repeated name adds a second item sharing the same filter object.
            for (String strFilter : dynamicFilters) {
                Pair<GPUImageFilter, FilterFactory.FilterType> pair = filterLabelStyle.get(strFilter);

                if (pair != null) {

                    FilterItem fm = new FilterItem(strFilter, pair.first, pair.second);

                    filterModels.add(fm);

                }
            }

        }
    }

    /**
     * Order matters here: the bitmap size is stored before updateLayoutMetrics reads it, and the
     * adapter is built only after the models exist.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {

        bitmapWidth = sourceBitmap.getWidth();

        bitmapHeight = sourceBitmap.getHeight();

        filterPreview.invalidate();

        updateLayoutMetrics();

        float containerWidth = filterPreview.getElementWidth();

        float containerHeight = filterPreview.getElementHeight();

        // After updateLayoutMetrics, displayWidth equals bitmapWidth and displayHeight equals
        // bitmapHeight, so both ratios come out as 1.0.
        float xRatio = displayWidth / bitmapWidth;

        float yRatio = displayHeight / bitmapHeight;

        loadFilterModels(context,null);

        gpuImage.setImage(sourceBitmap);

        gpuImage.requestRender();

        adapter = new FilterPreviewAdapter(
                context,
                renderThread,
                this,
                filterModels,
                filterGroups,
                sourceBitmap);

        adapter.setRecyclerView(thumbnailList);

        adapter.setSizes(aspectRatio, columnWidth, elementHeight, xRatio, yRatio);

        filterList.setAdapter(adapter);

        adapter.refresh();

        filterList.setVisibility(View.VISIBLE);

        // Highlights index 1, the first filter after Neutral, in the adapter only;
        // selectedPosition stays -1, so a later tap on that item is still handled.
        adapter.setSelectedIndex(1);

        adapter.refresh();
    }

    /**
     * Repeating the current position returns before anything else runs, so the scroll, label flash
     * and listener call happen once for each change.
     */
    @Override
    public void onFilterSelected(final FilterItem filter, int position) {

        if (selectedPosition == position) {
            return;
        }

        notifyAdapterPosition(position);

        adapter.refresh();

        selectedPosition = position;

        final int offset = filterList.computeHorizontalScrollOffset();

        // Puts the chosen item one column in from the left edge: position 3 with columnWidth 200
        // targets offset 400, while position 0 targets -200, which only scrolls back toward the
        // start.
        int exceptedOffset = (position - 1) * columnWidth;

        int dx = exceptedOffset - offset;

        Timber.d("filter clicked: position %s, model.getLabel() %s, columnWidth %s, offset %s, exceptedOffset %s, dx %s, ",
                position,
                filter.getLabel(),
                columnWidth,
                offset,
                exceptedOffset,
                dx);

        filterList.smoothScrollBy(dx, 0);

        // The label is reset to full opacity and scale before each fade, so a new selection
        // restarts the fade from a fully shown label.
        labelView.setVisibility(View.VISIBLE);

        labelView.setAlpha(1f);

        labelView.setScaleX(1f);

        labelView.setScaleY(1f);

        labelView.setText(filter.getLabel());

        ViewAnimations.fadeOutWithDuration(labelView, 1250);

        // Position 0 leaves the GL view's current filter as it is, but the outer listener is still
        // told about the selection.
        if (position != 0) {

            gpuImage.setFilter(filter.getFilter()); // show modified image on screen

        }

        if (listener != null) {
            listener.onFilterSelected(filter, position);
        }
    }

    private void notifyAdapterPosition(int position) {

        adapter.setSelectedIndex(position);

    }
}
