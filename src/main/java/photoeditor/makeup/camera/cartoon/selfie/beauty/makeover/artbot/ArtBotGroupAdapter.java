/*
 * Shows the row of filter group names and highlights the one in selectedPosition, which is set
 * either by a tap here or by the filter adapter through setSelectedPosition. groups and groupIds
 * are parallel lists indexed by adapter position. A tap scrolls the RecyclerView given to the
 * constructor to the position stored in groupIds for that group, using one smooth scroller built
 * up front.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.artbot;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.SmoothScrollerFactory;
import timber.log.Timber;

public class ArtBotGroupAdapter extends RecyclerView.Adapter<ArtBotGroupAdapter.GroupHolder>{
    private Context context;
    private ArrayList<String> groups;
    private ArrayList<Integer> groupIds;
    private Typeface typeface;
    /**
     * -1 means nothing is highlighted, and bind then leaves a recycled view's style unchanged.
     */
    private int selectedPosition = -1;
    private RecyclerView recyclerView;
    /**
     * Built once and reused for every tap, with only its target position reset each time.
     */
    private RecyclerView.SmoothScroller smoothScroller;

    public ArtBotGroupAdapter(Context context, ArrayList<String> groups, ArrayList<Integer> groupIds, RecyclerView recyclerView) {
        this.context = context;
        this.groups = groups;
        this.groupIds = groupIds;
        this.typeface = ResourcesCompat.getFont(context, R.font.roboto);
        this.recyclerView = recyclerView;
        // Assumes the given RecyclerView already has a LinearLayoutManager, because the cast runs
        // here in the constructor.
        this.smoothScroller = SmoothScrollerFactory.createSmoothScroller(context, (LinearLayoutManager) recyclerView.getLayoutManager());
    }

    /**
     * Takes a group index from the filter adapter and rebinds every item, because the previously
     * highlighted row is not tracked.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_art_bot_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupHolder extends RecyclerView.ViewHolder {

        TextView captionView;
        ConstraintLayout containerView;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.art_bot_group_name);
            containerView = itemView.findViewById(R.id.art_bot_group_container);
        }

        private void applySelectedStyle() {
            int colorPrimary = ContextCompat.getColor(context, R.color.colorAccent);
            captionView.setTextColor(colorPrimary);
            captionView.setTypeface(typeface, Typeface.BOLD);
        }

        private void applyUnselectedStyle() {
            int toolTextColor = ContextCompat.getColor(context, R.color.tool_text_color);
            captionView.setTextColor(toolTextColor);
            captionView.setTypeface(typeface);
        }

        void bind (String caption) {
            if (selectedPosition == -1) {
                Timber.d("none selected in artbot groups");
            } else if (selectedPosition == getAdapterPosition()) {
                applySelectedStyle();
            } else {
                applyUnselectedStyle();
            }
            captionView.setText(caption);
            containerView.setOnClickListener(view -> {
                // The tapped row is styled even when it is already selected or its position is
                // NO_POSITION.
                applySelectedStyle();
                int newPosition = getAdapterPosition();

                // The NO_POSITION check skips holders that are no longer bound. Tapping the
                // current group neither repaints nor scrolls.
                if (newPosition != RecyclerView.NO_POSITION && selectedPosition != newPosition) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = newPosition;

                    // groupIds maps a group to a position in the scrolled list, e.g. with [0, 12,
                    // 30], tapping the second group scrolls to position 12.
                    int selectedId = groupIds.get(newPosition);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        smoothScroller.setTargetPosition(selectedId);
                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                }
            });
        }
    }
}
