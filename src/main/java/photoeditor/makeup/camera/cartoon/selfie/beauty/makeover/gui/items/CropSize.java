/*
 * Holds one crop screen item as three values fixed at construction; nothing here reads or parses
 * the ratio string.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items;

/**
 * One crop screen item: a ratio such as "16:9", or a rotate or mirror action (ratio null).
 */
public class CropSize {

    private String label;
    /**
     * Null marks a rotate or mirror action, so code that reads it must check for null before
     * treating it as a ratio.
     */
    private String ratio;
    private int iconResId;

    public CropSize(String label, String ratio, int iconResId) {
        this.label = label;
        this.ratio = ratio;
        this.iconResId = iconResId;
    }

    public String getLabel() {
        return label;
    }

    public String getRatio() {
        return ratio;
    }

    public int getIconResId() {
        return iconResId;
    }
}
