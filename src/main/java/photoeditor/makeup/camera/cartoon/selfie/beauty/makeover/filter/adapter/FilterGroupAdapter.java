/*
 * Shows filter group category names as a row of tappable labels and marks one of them as selected
 * with the accent colour and a bold face. Tapping a label moves the selection and rebinds the
 * previously selected row so it returns to the normal style. It then smooth-scrolls the
 * RecyclerView given to the constructor to the position that filterIndexes holds for that group.
 * setSelectedPosition also sets the selection from outside, without scrolling.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.model.FilterGroup;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.SmoothScrollerFactory;

import timber.log.Timber;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.GroupViewHolder>  {

    /**
     * Built once for the given RecyclerView and reused on every tap; only its target position
     * changes.
     */
    private RecyclerView.SmoothScroller scroller;
    private Context context;
    private ArrayList<FilterGroup> groups;
    /**
     * -1 means no group is selected; bind then applies neither style, so the row keeps the colour
     * and face it already has.
     */
    private int selectedPosition = -1;
    /**
     * Holds, for each group position, the item position to scroll recyclerView to; a group
     * position outside this list scrolls to 0.
     */
    private ArrayList<Integer> filterIndexes;
    private RecyclerView recyclerView;
    private Typeface typeface;

    public FilterGroupAdapter(Context context, ArrayList<FilterGroup> groups, ArrayList<Integer> filterIndexes, RecyclerView recyclerView) {
        this.context = context;
        this.groups = groups;
        this.filterIndexes = filterIndexes;
        this.typeface = ResourcesCompat.getFont(context, R.font.roboto);
        this.recyclerView = recyclerView;
        // The RecyclerView's layout manager must be a LinearLayoutManager, or this cast throws.
        this.scroller = SmoothScrollerFactory.createSmoothScroller(context, (LinearLayoutManager) recyclerView.getLayoutManager());
    }

    /**
     * Rebinds every row so that only the new position shows the accent style; no scrolling happens
     * here.
     */
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_art_bot_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView item;
        ConstraintLayout container;

        GroupViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.art_bot_group_name);
            container = itemView.findViewById(R.id.art_bot_group_container);
        }

        private void applyAccentStyle(){
            int color = androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent);
            item.setTextColor(color);
            item.setTypeface(typeface, Typeface.BOLD);
        }

        private void applyNormalStyle(){
            int color = androidx.core.content.ContextCompat.getColor(context, R.color.tool_text_color);
            item.setTextColor(color);
            item.setTypeface(typeface);
        }

        void bind(FilterGroup filterGroup) {

            if (selectedPosition == -1) {
                Timber.d("none selected in artbot groups");
            } else if (selectedPosition == getAdapterPosition()) {
                applyAccentStyle();
            } else {
                applyNormalStyle();
            }

            String groupName = filterGroup.getCategory();
            item.setText(groupName);

            container.setOnClickListener(v -> {

                // Highlights the tapped row at once, before any rebind runs.
                applyAccentStyle();

                int pos = getAdapterPosition();
                // Tapping the group that is already selected changes nothing else and does not
                // scroll again.
                if (selectedPosition != pos) {
                    // Only schedules a rebind of the old row; it runs after selectedPosition is
                    // updated below, so that row is drawn in the normal style.
                    FilterGroupAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = pos;
                    Integer filterPos = 0;
                    // getAdapterPosition gives -1 while the holder has no position; that case and
                    // groups with no index fall back to scroll target 0.
                    if (pos >= 0 && pos < filterIndexes.size()) {
                        filterPos = filterIndexes.get(pos);
                    }
                    Timber.d("pos %s - filterGroup.getFilters().toString() %s", filterPos, filterGroup.getFilters().toString());
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Without a layout manager the selection still changes but nothing scrolls.
                    if (layoutManager != null) {
                        scroller.setTargetPosition(filterPos);
                        layoutManager.startSmoothScroll(scroller);
                    }
                }
            });
        }
    }
}
