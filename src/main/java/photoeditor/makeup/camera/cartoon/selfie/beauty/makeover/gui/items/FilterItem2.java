/*
 * Describes one step of the magic tool: a title and icon fixed at construction, an on/off flag
 * that callers write directly, and the holder currently showing the step.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.MagicViewHolder;

/**
 * One step of the magic tool: a title and an icon, and whether the step is on (its dot shows).
 */
public class FilterItem2 {

    private String title;
    private int iconResId;
    /**
     * Callers write this directly. Nothing here pushes the change to the view holder, so the dot
     * changes only when the view is redrawn from this flag.
     */
    public boolean showIndicator;
    private MagicViewHolder viewHolder;

    public FilterItem2(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setViewHolder(MagicViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public MagicViewHolder getViewHolder() {
        return viewHolder;
    }
}
