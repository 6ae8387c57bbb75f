/*
 * Gson model of a filter group, holding a thumbnail, an order value and filters keyed by string;
 * the filter map is its only accessor.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class FilterGroup {
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("order")
    private int order;
    @SerializedName("filters")
    private Map<String, FilterItem> filters;

    /**
     * Returns the map as Gson filled it, which is null when the input had no filters key.
     */
    public Map<String, FilterItem> getFilters() {
        return filters;
    }

    @Override
    public String toString() {
        return "ArtBotGroup{" +
                "\nthumbnail='" + thumbnail + '\'' +
                "\n, order=" + order +
                "\n, filters=\n\n" + filters +
                "\n}\n\n";
    }
}
