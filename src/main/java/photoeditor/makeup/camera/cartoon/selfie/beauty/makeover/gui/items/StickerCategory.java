/*
 * A bean filled through setters. Because getTitle returns the same field as getName, the shown
 * title and the JSON key can never differ.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

/**
 * A sticker category: its name (the key of its stickers in the stickers JSON, also shown as its
 * title) and its icon.
 */
public class StickerCategory {

    /**
     * Null until setName is called, and then so are both getName and getTitle.
     */
    private String name;
    private String icon;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
