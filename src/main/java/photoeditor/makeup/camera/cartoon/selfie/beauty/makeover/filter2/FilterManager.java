/*
 * Builds the filter strip and the group strip for the filters screen. loadFilters makes a flat
 * list of (group, filter name) pairs with their FilterItem, headed by a save-original entry that
 * has no item. Inside FilterService's callback it numbers each filter by list position and group,
 * and records where each group starts. It then binds both adapters and attaches a
 * FilterScrollListener that keeps the group strip in step with scrolling. groupList and the arrow
 * buttons are package-visible so that listener can reach them.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter2;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.FiltersActivity;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.artbot.ArtBotFilterAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.artbot.ArtBotGroupAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.callbacks.LoadListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.HorizontalRecyclerView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.loader.FilterService;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ActivityUtils;

public class FilterManager {
    private Context context;
    private HorizontalRecyclerView filterList;
    /**
     * Package-visible so FilterScrollListener can scroll and highlight it.
     */
    HorizontalRecyclerView groupList;

    private LoadListener dataSource;

    ImageView leftButton;
    ImageView rightButton;

    public FilterManager (Context context,
                          ImageView leftButton, ImageView rightButton,
                          HorizontalRecyclerView filterList, HorizontalRecyclerView groupList,
                          LoadListener dataSource) {
        this.context = context;
        this.filterList = filterList;
        this.groupList = groupList;

        this.dataSource = dataSource;

        this.leftButton = leftButton;
        this.rightButton = rightButton;
        bindClickListeners();
    }

    private void bindClickListeners() {
        leftButton.setOnClickListener(v -> onLeftClick());
        rightButton.setOnClickListener(v -> onRightClick());
    }

    private void onLeftClick() {}
    private void onRightClick() {}

    public void loadFilters () {
        ArrayList<Pair<Pair<String, String>, FilterItem>> items = new ArrayList<>();

        // index 0
        Pair<String, String> saveOriginal = new Pair<>("-", context.getString(R.string.str_save_original));
        // A null FilterItem marks the save-original row, so readers of items must handle null
        // (FilterScrollListener does).
        items.add(new Pair<>(saveOriginal, null));

        ArrayList<String> groupNames = new ArrayList<>();
        ArrayList<Integer> firstIndexes = new ArrayList<>();

        // With no detected face, the filters of the anime group are skipped.
        final boolean excludeAnimeFilter = FaceEditState.getInstance().getFaceCount() == 0;
        final String ANIME = context.getString(R.string.anime);
        FilterService.load(context, filterGroups -> {
            // Starts at 1 because the save-original entry holds position 0, so each filter's index
            // equals its adapter position.
            int index = items.size(); // assign from 1
            // Rises only when a group contributes its first kept filter. For groups A, Anime
            // (skipped), B, this gives A = 0 and B = 1.
            int groupIndex = -1;
            for (Map.Entry<String, FilterGroup> filterGroup : filterGroups.entrySet()) {
                String groupName = filterGroup.getKey();

                // Every group name is added before filtering; the anime name is taken out after
                // the loop.
                groupNames.add(groupName);

                boolean isFirst = true;
                for (Map.Entry<String, FilterItem> filter : filterGroup.getValue().getFilters().entrySet()) {
                    // Compared ignoring case against the localized anime string.
                    if (!excludeAnimeFilter || !groupName.equalsIgnoreCase(ANIME)) {
                        FilterItem filterItem = filter.getValue();

                        // The first kept filter of each group is reset, and its position is
                        // recorded for the group strip. Example: a first group of three filters
                        // gets indexes 1, 2 and 3 with firstIndexes [1], and the next group starts
                        // at 4.
                        if (isFirst) {
                            groupIndex++;

                            filterItem.reset();
                            firstIndexes.add(index);

                            isFirst = false;
                        }

                        filterItem.setIndex(index);
                        filterItem.setGroupIndex(groupIndex);

                        index++;

                        String filterName = filter.getKey();
                        Pair<String, String> entry = new Pair<>(groupName, filterName);

                        items.add(new Pair<>(entry, filterItem));
                    }
                }
            }

            // Remove the anime group when no face was found
            if (excludeAnimeFilter) {
                // Removes the first entry equal to ANIME, keeping the group strip in line with the
                // skipped filters.
                groupNames.remove(ANIME);
            }

            // Both adapters are built only after the list is complete, inside the load callback.
            RecyclerView.Adapter filtersAdapter = new ArtBotFilterAdapter(context, items, dataSource, groupList);
            filterList.setAdapter(filtersAdapter);
            filtersAdapter.notifyDataSetChanged();
            filterList.setVisibility(View.VISIBLE);
            ActivityUtils.onFiltersShown(context);

            filterList.addOnScrollListener(new FilterScrollListener(this, items));

            RecyclerView.Adapter filtersGroupAdapter = new ArtBotGroupAdapter(context, groupNames, firstIndexes, filterList);
            groupList.setAdapter(filtersGroupAdapter);
            // If the context is not a FiltersActivity, the cast throws; the error is logged and
            // the bottom bar is not shown.
            try {
                ((FiltersActivity) context).showBottomBar();
            } catch (Exception e) {
                Logger.error(e);
            }
        });
    }
}
