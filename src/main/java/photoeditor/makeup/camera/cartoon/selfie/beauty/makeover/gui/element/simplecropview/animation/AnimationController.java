/*
 * Contract for a timed animation: start it with a duration, cancel it, and receive its callbacks.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation;

public interface AnimationController {
    void start(long duration);

    void cancel();

    void setListener(AnimationCallback listener);
}
