/*
 * Declares no methods, so implementing it adds no obligations.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

public interface FilterTapListener {
}
