/*
 * Pairs a detail-strip thumbnail with the holder that last displayed it; only the bitmap and the
 * holder are readable here.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

import android.graphics.Bitmap;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.FilterViewHolder2;

/**
 * A thumbnail of the detail strip (a filtered picture or a colour circle) and the holder showing it.
 */
public class FilterItem3 {

    private Bitmap bitmap;
    private String name;
    private EditorTool tool;
    private FilterViewHolder2 viewHolder;

    public FilterItem3(Bitmap bitmap, String name, EditorTool tool) {
        this.bitmap = bitmap;
        this.name = name;
        this.tool = tool;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Overwrites any earlier holder; the holder stays null until the first bind.
     */
    public void bind(FilterViewHolder2 viewHolder) {
        this.viewHolder = viewHolder;
    }

    public FilterViewHolder2 getViewHolder() {
        return viewHolder;
    }
}
