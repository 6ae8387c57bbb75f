/*
 * Callback that receives an int value each time it changes.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener;

public interface IntValueListener {
    void onValueChanged(int value);
}
