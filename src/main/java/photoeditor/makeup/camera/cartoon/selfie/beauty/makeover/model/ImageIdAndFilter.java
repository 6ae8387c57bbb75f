package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import b.b.b.v.c_2;

/**
 * Both fields carry c_2 annotations and are set once, in the constructor.
 */
public class ImageIdAndFilter {
    @c_2("id")
    private String imageId;
    @c_2("filter")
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
