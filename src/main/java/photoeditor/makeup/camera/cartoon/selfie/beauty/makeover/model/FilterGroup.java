package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import java.util.Map;

import b.b.b.v.c_2;

/**
 * The toString label reads ArtBotGroup. Only filters has a getter; thumbnail and order are read by
 * nothing shown here.
 */
public class FilterGroup {
    @c_2("thumbnail")
    private String thumbnail;
    @c_2("order")
    private int order;
    @c_2("filters")
    private Map<String, FilterItem> filters;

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
