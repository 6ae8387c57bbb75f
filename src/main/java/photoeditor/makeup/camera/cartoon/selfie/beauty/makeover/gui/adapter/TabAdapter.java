package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private Context context;
    /**
     * -1 means no tab is selected. In that state bind leaves the label's styling as it was and
     * only logs.
     */
    private int selectedPosition = -1;
    private ArrayList<String> tabNames;
    private OnTabClickListener listener;
    private RecyclerView recyclerView;
    /**
     * True while a rejected click goes back to the previous tab, so that tab is not left in turn.
     */
    private boolean returning;

    /**
     * Return false to reject the tab. The adapter then deselects it and clicks the previously
     * selected tab again, once. clickedFirst is true only for a click started by clickFirstTab.
     */
    public interface OnTabClickListener {
        boolean onTabClick(int position, String title, boolean clickedFirst);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        TabViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tv_tab);
        }

        void bind(String title) {
            label.setText(title);
            if (selectedPosition == -1) {
                Logger.log("none selected in tabs");
            } else if (selectedPosition == getAdapterPosition()) {
                markTabAsSelected(label);
            } else {
                markTabAsDeselected(label);
            }

            label.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();

                // The tab is styled as selected before the listener is asked, so a rejected tab
                // shows as selected briefly.
                markTabAsSelected(label);
                // Captured before selectedPosition changes, so a rejected click can return to this
                // tab.
                int previousPosition = selectedPosition;

                if (selectedPosition != adapterPosition) {
                    TabAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = adapterPosition;
                }

                if (listener != null) {
                    Object tag = label.getTag();
                    boolean fromProgram = false;
                    // A Boolean tag marks a click triggered by clickFirstTab
                    if (tag instanceof Boolean && ((Boolean) tag)) {
                        fromProgram = true;
                        // The tag is reset at once, so later user clicks on this label report
                        // fromProgram as false.
                        label.setTag(false);
                        TabAdapter.this.notifyItemChanged(selectedPosition);
                    }
                    // The listener rejected the tab: go back to the previous one
                    if (!listener.onTabClick(adapterPosition, title, fromProgram)) {
                        Logger.log("previousPosition: %s", previousPosition);
                        markTabAsDeselected(label);
                        // Only the four-argument constructor sets recyclerView. With the
                        // three-argument constructor, a rejected click just deselects the tab, and
                        // selectedPosition keeps the new value.
                        if (recyclerView != null && !returning) {
                            TabViewHolder tabViewHolder = (TabViewHolder) recyclerView.findViewHolderForAdapterPosition(previousPosition);
                            if (tabViewHolder != null) {
                                // This re-enters the click handler for the previous tab, so the
                                // listener is asked again for previousPosition; if it rejects that
                                // one too, it is only deselected. If no holder comes back,
                                // selectedPosition stays on the rejected tab.
                                returning = true;
                                tabViewHolder.label.performClick();
                                returning = false;
                            }
                        }
                    }
                }
            });
        }
    }

    public TabAdapter(Context context, ArrayList<String> tabNames, OnTabClickListener listener) {
        this.context = context;
        this.tabNames = tabNames;
        this.listener = listener;
    }

    public TabAdapter(Context context, ArrayList<String> tabNames, RecyclerView recyclerView, OnTabClickListener listener) {
        this.context = context;
        this.tabNames = tabNames;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // tabNames must not be null; there is no null check here.
        return tabNames.size();
    }

    private void markTabAsSelected(TextView label) {
        int colorSelected = ContextCompat.getColor(context, R.color.white);
        label.setBackgroundResource(R.drawable.bg_tab);
        label.setTextColor(colorSelected);
        label.setTypeface(null, Typeface.BOLD);
        Logger.log("markTabAsSelected was called");
    }

    private void markTabAsDeselected(TextView label) {
        int colorDeselected = ContextCompat.getColor(context, R.color.detail_text_tab_deselected);
        label.setBackgroundResource(R.drawable.bg_tab_unselected);
        label.setTextColor(colorDeselected);
        label.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Reposts itself on every handler turn while recyclerView.hasPendingAdapterUpdates() is true, with no retry limit.
     * Once the check passes, position 0 is clicked with a true tag so the listener gets
     * clickedFirst. If no holder comes back for 0, it stops without retrying.
     */
    public void clickFirstTab(Handler handler, RecyclerView recyclerView) {
        handler.post(() -> {
            if (!recyclerView.hasPendingAdapterUpdates()) {
                Logger.log("recyclerView is ready to performClick on first item");
                TabViewHolder tabViewHolder = (TabViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                if (tabViewHolder != null) {
                    tabViewHolder.label.setTag(true);
                    tabViewHolder.label.performClick();
                }
            } else {
                clickFirstTab(handler, recyclerView);
            }
        });
    }

    @Override
    public void onBindViewHolder(TabViewHolder tabViewHolder, int position) {
        tabViewHolder.bind(tabNames.get(position));
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, viewGroup, false);
        return new TabViewHolder(view);
    }
}
