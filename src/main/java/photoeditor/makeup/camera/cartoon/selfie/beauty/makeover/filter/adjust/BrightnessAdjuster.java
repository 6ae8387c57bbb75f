/*
 * Brightness step for the colour adjusters. applyValue stores the slider value unchanged, and
 * createColorFilter turns it into a matrix that adds it to red, green and blue and leaves alpha
 * alone.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class BrightnessAdjuster extends ColorAdjuster {
    BrightnessAdjuster(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float value) {
        // Example: value 20 maps a pixel (100, 150, 250) to (120, 170, 255), because results are
        // clamped at 255.
        ColorMatrix brightnessMatrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(brightnessMatrix);
    }

    @Override
    void applyValue(float value) {
        // Maps the slider's -100..100 to an offset added to each colour channel: 0 leaves the
        // picture unchanged and 100 adds 100 of 255.
        this.value = value;
    }
}
