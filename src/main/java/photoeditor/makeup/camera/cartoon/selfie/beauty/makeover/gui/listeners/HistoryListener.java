/*
 * Callbacks from the editor's history bar; the last two have empty defaults, so screens without
 * those controls need not implement them.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.view.MotionEvent;

/**
 * What the history controls report: undo (backward), redo (forward), the change-face button, the
 * restore (compare) button's touches, Apply and the landmark button.
 */
public interface HistoryListener {

    void onBackward();

    void onForward();

    void onChangeFace();

    /**
     * Receives the raw touch event rather than a click, so the implementation can react to press
     * and release separately.
     */
    void onRestoreTouch(MotionEvent event);

    /**
     * Only a tool screen has the Apply button; others ignore it.
     */
    default void onApply() {
    }

    /**
     * Only a tool screen has the landmark mode; others ignore it.
     */
    default void onLandmarkAdjust() {
    }
}
