/*
 * Pairs a GPUImage filter with its label and FilterFactory type for one entry of the filter strip,
 * and keeps the holder that last showed the entry.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.model;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.FilterFactory;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders.FilterViewHolder;

/**
 * One GPU filter of the filter strip: its label, the filter that renders its preview and its type.
 */
public class FilterItem {

    private String name;
    /**
     * Kept by reference; getFilter returns the same object, so changes made to it by a caller
     * affect this item's preview.
     */
    private GPUImageFilter filter;
    private FilterFactory.FilterType type;
    private FilterViewHolder viewHolder;

    public FilterItem(String name, GPUImageFilter filter, FilterFactory.FilterType type) {
        this.name = name;
        this.filter = filter;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName.
     */
    public String getLabel() {
        return name;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public FilterFactory.FilterType getType() {
        return type;
    }

    /**
     * Replaces any earlier holder; null until the first call.
     */
    public void setViewHolder(FilterViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public FilterViewHolder getViewHolder() {
        return viewHolder;
    }
}
