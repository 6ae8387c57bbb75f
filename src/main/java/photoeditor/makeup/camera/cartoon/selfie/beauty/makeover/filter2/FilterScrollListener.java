/*
 * Responds to every scroll of the filter strip. It updates the arrow visibility, then finds the
 * first visible filter and reads its group index. It scrolls the group strip to that group and
 * highlights it. items is the same list FilterManager built, so list positions match adapter
 * positions.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter2;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.artbot.ArtBotGroupAdapter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model.FilterItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ArrowVisibility;

class FilterScrollListener extends RecyclerView.OnScrollListener {
    final FilterManager manager;
    final ArrayList items;

    FilterScrollListener(FilterManager manager, ArrayList items) {
        this.manager = manager;
        this.items = items;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        ArrowVisibility.update(recyclerView, manager.leftButton, manager.rightButton);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The layout manager can be absent, for example before one is set; in that case only the
        // arrows are updated.
        if (linearLayoutManager == null) return;

        int position = linearLayoutManager.findFirstVisibleItemPosition();

        // Unchecked cast from the raw list, which FilterManager fills only with pairs of this
        // shape.
        Pair<Pair<String, String>, FilterItem> item = ((Pair<Pair<String, String>, FilterItem>) items.get(position));
        FilterItem filterItem = item.second;
        // The save-original row at position 0 has no item, so scrolling to the start leaves the
        // group selection unchanged.
        if (filterItem != null) {
            int selectedGroupPosition = filterItem.getGroupIndex();
            manager.groupList.smoothScrollToPosition(selectedGroupPosition);

            RecyclerView.Adapter adapter = manager.groupList.getAdapter();
            // The highlight is applied only when the group strip uses ArtBotGroupAdapter; other
            // adapters just get the scroll.
            if (adapter instanceof ArtBotGroupAdapter) {
                ArtBotGroupAdapter artBotGroupAdapter = (ArtBotGroupAdapter) adapter;
                artBotGroupAdapter.setSelectedPosition(selectedGroupPosition);
            }
        }
    }
}
