/*
 * Callback that receives a float value each time it changes.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener;

public interface FloatValueListener {
    void onValueChanged(float value);
}
