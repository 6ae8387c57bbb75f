/*
 * Only onMotion must be implemented; the five gesture-phase callbacks default to doing nothing.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.view.MotionEvent;

public interface MotionListener {
    void onMotion(MotionEvent event);

    default void onGestureStart() {}
    default void onGestureRepeat() {}
    default void onGestureEnd() {}
    default void onGestureRelease() {}
    default void onGestureCancel() {}
}
