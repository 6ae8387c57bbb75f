/*
 * Lets a caller set and read a float strength.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener;

public interface StrengthControl {
    void setStrength(float value);
    float getStrength();
}
