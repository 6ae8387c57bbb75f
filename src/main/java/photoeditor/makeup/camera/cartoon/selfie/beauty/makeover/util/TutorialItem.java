/*
 * Holds one tutorial step for TutorialHelper: the view to highlight, its title, description, shape
 * and radius, and its display flags. Only showNext has a setter, so skippable, centerHorizontal,
 * the offsets and the margins always keep their field defaults.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.view.View;

public class TutorialItem {
    private View view;
    private String title;
    private String description;
    private int shape;
    private int radius;
    private boolean cancelable = false;
    private boolean skippable = false;
    private boolean showNext = false;
    private boolean centerHorizontal = false;
    /**
     * Offsets start at 1 and margins at 0; TutorialHelper applies them only when centerHorizontal
     * is true.
     */
    private int offsetX = 1;
    private int offsetY = 1;
    private int marginX = 0;
    private int marginY = 0;

    /**
     * Passes a radius of -1, so items built this way always get the default radius of 30.
     */
    public TutorialItem(View view, String title, String description, int shape, boolean cancelable) {
        this(view, title, description, shape, -1, cancelable);
    }

    public TutorialItem(View view, String title, String description, int shape, int radius, boolean cancelable) {
        this.view = view;
        this.title = title;
        this.description = description;
        this.shape = shape;
        // -1 marks the default; any other value, zero included, is kept as given.
        if (radius == -1) {
            this.radius = 30;
        } else {
            this.radius = radius;
        }
        this.cancelable = cancelable;
        this.skippable = false;
    }

    public String getDescription() {
        return description;
    }

    public int getRadius() {
        return radius;
    }

    public int getShape() {
        return shape;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getMarginX() { return marginX; }

    public int getMarginY() { return marginY; }

    public boolean isCenterHorizontal() {
        return centerHorizontal;
    }

    public boolean getShowNext() {
        return showNext;
    }

    public boolean getSkippable() {
        return skippable;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public void setShowNext(boolean showNext) {
        this.showNext = showNext;
    }

}
