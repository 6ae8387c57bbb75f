/*
 * Small bridges that turn drawables and packed colour ints into the forms other parts of the
 * editor take.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;

public class BitmapLoader {

    public static Bitmap fromDrawable(Drawable drawable) {
        return BitmapUtils.toBitmap(drawable);
    }

    /**
     * The colour as the engine takes it: four bytes A, R, G, B.
     */
    public static byte[] getColorBytes(int color) {
        // ByteBuffer is big-endian by default, so 0xFF102030 becomes the bytes FF, 10, 20, 30 with
        // alpha first.
        return ByteBuffer.allocate(4).putInt(color).array();
    }
}
