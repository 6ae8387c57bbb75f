/*
 * Turns the 0 to 200 saturation slider into a ColorMatrix saturation by dividing by 100: 0 gives
 * greyscale, 100 gives 1 and leaves colours unchanged, and 200 doubles saturation.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class SaturationAdjuster extends ColorAdjuster {
    SaturationAdjuster(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float value) {
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(value);
        return new ColorMatrixColorFilter(saturationMatrix);
    }

    @Override
    void applyValue(float value) {
        this.value = value / 100f;
    }
}
