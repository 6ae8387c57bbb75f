/*
 * Pairs an image id with a filter name under the JSON keys id and filter. With no getters, the
 * values leave only through Gson serialization or toString.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import com.google.gson.annotations.SerializedName;

/**
 * Both fields carry SerializedName annotations and are set once, in the constructor.
 */
public class ImageIdAndFilter {
    @SerializedName("id")
    private String imageId;
    @SerializedName("filter")
    private String filter;

    public ImageIdAndFilter(String imageId, String filter) {
        super();
        this.imageId = imageId;
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "ImageIdAndFilter{" +
                "id='" + imageId + '\'' +
                ", filter='" + filter + '\'' +
                '}';
    }
}
