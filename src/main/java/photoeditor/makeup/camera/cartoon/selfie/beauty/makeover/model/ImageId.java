package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a single id read through the SerializedName "id" key.
 */
public class ImageId {
    @SerializedName("id")
    private String imageId;

    public String getImageId() {
        return imageId;
    }

    @Override
    public String toString() {
        return "ImageId{id='" + imageId + "'}";
    }
}
