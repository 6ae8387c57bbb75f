/*
 * Contrast step for the colour adjusters. applyValue turns the slider value into a scale factor,
 * and createColorFilter builds a matrix that applies that factor to red, green and blue and lets
 * alpha pass through.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class ContrastAdjuster extends ColorAdjuster {
    ContrastAdjuster(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float value) {
        // Scales each channel around the middle grey, so 128 stays 128.
        float offset = 128f * (1f - value);
        // Example: factor 1.5 gives offset -64, so 200 becomes 236 and 50 becomes 11. Results
        // outside 0..255 are clamped.
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                value, 0, 0, 0, offset,
                0, value, 0, 0, offset,
                0, 0, value, 0, offset,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(contrastMatrix);
    }

    @Override
    void applyValue(float value) {
        // Maps the slider's -100..100 to a factor: 0 gives 1 (unchanged), -100 gives 0 (flat
        // grey) and 100 gives 2.
        this.value = (value + 100f) / 100f;
    }
}
