/*
 * One string, set by setIcon, serves as the sticker's image, its id and its toString text.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

/**
 * One sticker of a category: the image it is loaded from.
 */
public class StickerItem {

    private String icon;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the icon field; it is null until setIcon has been called.
     */
    public String getImage() {
        return icon;
    }

    /**
     * The image also identifies the sticker.
     */
    public String getId() {
        return icon;
    }

    @Override
    public String toString() {
        return "StickerItem{" + icon + "}";
    }
}
