/*
 * Pairs a thumbnail and its name with the view holder that last displayed it, so the strip can
 * reach the item's view later. Only the bitmap, the name and the holder have getters; the resource
 * name and the tool are kept but not exposed.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

import android.graphics.Bitmap;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.FilterButtonViewHolder;

/**
 * A named thumbnail of the detail strip and the holder showing it.
 */
public class FilterButtonItem {

    private Bitmap bitmap;
    private String name;
    private String resName;
    private EditorTool tool;
    /**
     * Null until setViewHolder is called, and replaced on every later call.
     */
    private FilterButtonViewHolder viewHolder;

    public FilterButtonItem(Bitmap bitmap, String name, String resName, EditorTool tool) {
        this.bitmap = bitmap;
        this.name = name;
        this.resName = resName;
        this.tool = tool;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    public void setViewHolder(FilterButtonViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public FilterButtonViewHolder getViewHolder() {
        return viewHolder;
    }
}
