package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.model;

import b.b.b.v.c_2;

/**
 * Holds a single id read through the c_2 "id" key.
 */
public class ImageId {
    @c_2("id")
    private String imageId;

    public String getImageId() {
        return imageId;
    }

    @Override
    public String toString() {
        return "ImageId{id='" + imageId + "'}";
    }
}
