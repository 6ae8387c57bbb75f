/*
 * Lets the user filter a picture in one of two modes, chosen once in onCreate from the intent. In
 * picture mode it builds a GPUImage and reads the filter catalogue from a raw JSON resource into
 * FilterPanel. FilterPanel reports choices to onFilterSelected, which only records the filter
 * type; the full-size picture is filtered in done. In ArtBot mode the picture is uploaded through
 * FilterService, FilterManager fills the strip, and onLoaded receives each transformed file. done
 * reads sourceBitmap, filteredBitmap, filterType and needsPurchase together to decide what is
 * handed back.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.callbacks.LoadListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.FilterFactory;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adapter.FilterGroupAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter2.FilterManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.PremiumDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterPanel;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader.FilterService;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.KeyListenerPair;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.FileUtils;

/**
 * The filters screen, started by the editor for result with the extra ARTBOT_FILTERS. It shows the
 * editor's picture (FaceEditState's result bitmap) and either the picture filters (GPUImage, built
 * by FilterFactory) or the online ArtBot filters (FilterManager). Done puts the filtered picture into
 * FaceEditState's result and finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
public class FiltersActivity extends BaseActivity implements LoadListener, FilterListener {

    private Bitmap sourceBitmap;
    /**
     * The picture with the chosen filter; null while the original is shown.
     */
    private Bitmap filteredBitmap;
    private GPUImage gpuImage;
    private FilterFactory.FilterType filterType;
    private boolean needsPurchase;
    private PremiumDialog premiumBanner;
    private TouchImageView pictureView;
    private View bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        boolean artBotFilters = getIntent().getBooleanExtra("ARTBOT_FILTERS", false);

        // The editor's result bitmap comes first, and the path extra is only a fallback. A path
        // starting with android.resource: is decoded as a URI; any other path is decoded as a
        // file.
        sourceBitmap = FaceEditState.getInstance().getResultBitmap();
        String picturePath = getIntent().getStringExtra("URI_PIC_PATH");
        if (sourceBitmap == null && picturePath != null) {
            sourceBitmap = picturePath.startsWith("android.resource:")
                    ? BitmapUtils.decodeUri(this, Uri.parse(picturePath)) : BitmapUtils.decodeFile(this, picturePath);
        }
        // Both sources failed, so the screen closes cancelled before any view or listener is set
        // up.
        if (sourceBitmap == null) {
            Toast.makeText(this, getString(R.string.image_load_failed), Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }

        pictureView = findViewById(R.id.filters_picture);
        pictureView.setImageBitmap(sourceBitmap);
        bottomBar = findViewById(R.id.filters_bottom_bar);
        View footer = findViewById(R.id.filters_footer);
        ((TextView) footer.findViewById(R.id.footer_tv_caption)).setText(artBotFilters ? R.string.art_filters : R.string.filters);
        footer.findViewById(R.id.footer_ib_cancel).setOnClickListener(v -> cancel());
        footer.findViewById(R.id.footer_ib_done).setOnClickListener(v -> done());

        if (artBotFilters) {
            startArtBotFilters();
        } else {
            startPictureFilters();
        }
    }

    private void startArtBotFilters() {
        // A new upload: a filter chosen before its id arrives waits in pendingFilter.
        FaceEditState.getInstance().setUploadedImageId(null);
        FaceEditState.getInstance().setPendingFilter(null);
        // When the upload answers, its id is stored in FaceEditState. A filter chosen while the
        // upload was running is taken out of pendingFilter, and the id is passed to its listener's
        // onError. Clearing pendingFilter first means each waiting filter is handed the id only
        // once.
        FilterService.uploadImage(this, sourceBitmap, imageId -> {
            FaceEditState.getInstance().setUploadedImageId(imageId.getImageId());
            KeyListenerPair pending = FaceEditState.getInstance().getPendingFilter();
            if (pending != null) {
                FaceEditState.getInstance().setPendingFilter(null);
                pending.getListener().onError(imageId.getImageId());
            }
        });
        // FilterManager gets the arrow, strip and group views, with this activity as its listener,
        // and loadFilters starts filling the strip.
        new FilterManager(this, findViewById(R.id.iv_arrow_left_filters), findViewById(R.id.iv_arrow_right_filters),
                findViewById(R.id.filters_strip), findViewById(R.id.filters_groups), this).loadFilters();
    }

    private void startPictureFilters() {
        try {
            // GPUImage's constructor throws IllegalStateException when the device lacks OpenGL ES
            // 2.0, and the screen then closes cancelled after a toast.
            gpuImage = new GPUImage(this);
        } catch (IllegalStateException e) {
            Logger.error(e);
            Toast.makeText(this, getString(R.string.opengl_not_supported), Toast.LENGTH_LONG).show();
            cancel();
            return;
        }
        GLSurfaceView glView = findViewById(R.id.filters_gl_view);
        glView.setVisibility(View.VISIBLE);
        HorizontalRecyclerView filterList = findViewById(R.id.filters_strip);
        HorizontalRecyclerView groupList = findViewById(R.id.filters_groups);

        // The strip holds Neutral, then every group's filters in turn; filterItems holds those
        // filters (one behind the strip), firstIndexes the strip position of each group's first.
        ArrayList<FilterGroup> groups = new ArrayList<>();
        ArrayList<FilterItem> filterItems = new ArrayList<>();
        ArrayList<Integer> firstIndexes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // The catalogue is an array of groups. Filters marked iOS-only are removed and inactive
        // groups are skipped; each kept group gets its index among the kept groups, not among all
        // groups.
        FilterGroup[] catalogue = new Gson().fromJson(
                new InputStreamReader(getResources().openRawResource(R.raw.filter_groups)), FilterGroup[].class);
        for (FilterGroup group : catalogue) {
            group.removeIosOnlyFilters();
            if (group.isActive()) {
                group.applyGroupIndex(groups.size());
                groups.add(group);
                // Position 0 of the strip is Neutral. With kept groups of 5 and 3 filters,
                // firstIndexes becomes 1 and then 6, because the second group starts after the
                // first group's five filters.
                firstIndexes.add(filterItems.size() + 1);
                filterItems.addAll(group.getFilters());
                names.addAll(group.getFilterNames());
            }
        }
        // Names go in the same order as filterItems, so index i in one matches index i in the
        // other.
        FilterPanel.loadFilterModels(this, names);

        groupList.setAdapter(new FilterGroupAdapter(this, groups, firstIndexes, filterList));
        FilterPanel filterPanel = new FilterPanel(this, gpuImage, filterList, groupList, pictureView, glView,
                findViewById(R.id.filters_label), this, filterItems,
                findViewById(R.id.iv_arrow_left_filters), findViewById(R.id.iv_arrow_right_filters));
        // The panel sizes its strip from the laid-out views.
        filterList.post(() -> filterPanel.setSourceBitmap(sourceBitmap));
        showBottomBar();
    }

    /**
     * FilterPanel shows the chosen filter on the picture; Neutral (position 0) shows it unfiltered.
     */
    @Override
    public void onFilterSelected(photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.model.FilterItem filter, int position) {
        // Only the type is recorded here, and FilterPanel handles the preview. Neutral also resets
        // GPUImage to the plain pass-through filter; done skips a null type, so the source picture
        // is returned.
        if (position == 0) {
            filterType = null;
            gpuImage.setFilter(new GPUImageFilter());
        } else {
            filterType = filter.getType();
        }
    }

    /**
     * From the ArtBot strip: 0 shows the original, any other index the transformed picture that
     * FileUtils has just saved.
     */
    @Override
    public void onLoaded(int loadType, String transform) {
        Logger.debug("onLoaded %s %s", loadType, transform);
        // Type 0 clears filteredBitmap, so done returns the source. Any other type reads the file
        // FileUtils wrote; if it can't be decoded, the source is shown and done also returns the
        // source.
        if (loadType == 0) {
            filteredBitmap = null;
            pictureView.setImageBitmap(sourceBitmap);
        } else {
            filteredBitmap = BitmapFactory.decodeFile(new File(FileUtils.directoryPath, "selfix_image.png").getPath());
            pictureView.setImageBitmap(filteredBitmap != null ? filteredBitmap : sourceBitmap);
        }
    }

    private void done() {
        // A premium ArtBot filter is for subscribers: the others get the banner instead.
        if (needsPurchase && !AppPrefs.isUserPremium(this)) {
            showPremiumBanner();
            return;
        }
        // Picture mode renders the full-size picture only here, with a new filter built from the
        // recorded type. In ArtBot mode gpuImage is null, and the decoded file, if there is one,
        // is used as it is.
        if (gpuImage != null && filterType != null) {
            gpuImage.setFilter(FilterFactory.createFilter(this, filterType));
            filteredBitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
        }
        // The picture travels back through FaceEditState's result bitmap; the result intent
        // carries no data.
        FaceEditState.getInstance().setResultBitmap(filteredBitmap != null ? filteredBitmap : sourceBitmap);
        setResult(RESULT_OK);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void showPremiumBanner() {
        // Premium users never see the banner; it is built on the first call and reused after that.
        if (AppPrefs.isUserPremium(this)) return;
        if (premiumBanner == null) {
            premiumBanner = new PremiumDialog(this, R.layout.banner_unlock_premium_filters);
        }
        premiumBanner.show();
    }

    /**
     * Hiding the banner ends the premium state: Done returns the picture again.
     */
    public void hidePremiumBanner() {
        needsPurchase = false;
        if (premiumBanner != null) {
            premiumBanner.dismiss();
        }
    }

    /**
     * done reads this together with AppPrefs.isUserPremium to decide whether to return the picture
     * or show the banner.
     */
    public void setNeedsPurchase(boolean needsPurchase) {
        this.needsPurchase = needsPurchase;
    }

    /**
     * Static, so code that holds only a Context can show a short toast.
     */
    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
