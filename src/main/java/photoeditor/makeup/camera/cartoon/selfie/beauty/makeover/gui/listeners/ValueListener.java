/*
 * A single callback that receives the new float value when it changes.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

public interface ValueListener {
    void onValueChanged(float value);
}
