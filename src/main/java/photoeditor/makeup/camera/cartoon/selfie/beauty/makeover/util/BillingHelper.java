/*
 * Life-cycle hooks that a screen calls on its billing object.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

/**
 * Billing that follows the screen's life cycle.
 */
public interface BillingHelper {
    void pause();

    void stop();

    void resume();
}
