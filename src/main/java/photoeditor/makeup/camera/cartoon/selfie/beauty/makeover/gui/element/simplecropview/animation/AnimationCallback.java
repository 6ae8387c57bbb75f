package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation;

/**
 * Receives progress from an AnimationController, and onEnd follows both a finished and a cancelled
 * run.
 */
public interface AnimationCallback {

    /**
     * Called at the begin of the animation.
     */
    void onStart();

    /**
     * Called at the each frame of the animation.
     *
     * @param progress real value between 0 and 1.
     */
    void onUpdate(float progress);

    /**
     * Called at the end of the animation.
     */
    void onEnd();
}
