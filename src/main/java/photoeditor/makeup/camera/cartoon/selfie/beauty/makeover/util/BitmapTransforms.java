/*
 * Rotates or mirrors a whole bitmap. Each public method builds an android.graphics.Matrix and
 * passes it to one shared helper, which gives the matrix and the full source rectangle to
 * Bitmap.createBitmap. A 90 or 270 degree turn of a 200x100 bitmap gives 100x200, and a flip keeps
 * the size.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Each transform returns a new bitmap and leaves the source as it is.
 */
public class BitmapTransforms {

    public static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(source, matrix);
    }

    public static Bitmap flipHorizontally(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return transform(source, matrix);
    }

    public static Bitmap flipVertically(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return transform(source, matrix);
    }

    private static Bitmap transform(Bitmap source, Matrix matrix) {
        // The last argument turns on bilinear filtering, which only changes pixels when the matrix
        // does not map them one to one.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
