/*
 * Checks BitmapCrop.cropBitmap on a 40 by 30 blue bitmap with one red pixel: a valid rectangle
 * yields its pixels, while a rectangle past the left edge or with left beyond right yields null.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCropTest {

    @Test
    public void cropKeepsTheRectsPixelsAndRefusesReversedRects() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        source.setPixel(10, 20, Color.RED);

        // The rectangle from (10, 20) to (30, 25) gives 30 − 10 = 20 by 25 − 20 = 5. Its corner is
        // the red pixel, so the next column must be blue again.
        Bitmap cropped = BitmapCrop.cropBitmap(source, new Rect(10, 20, 30, 25));
        assertEquals(20, cropped.getWidth());
        assertEquals(5, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(1, 0));

        // Left −1 starts outside the bitmap; left 20 with right 10 is reversed.
        assertNull(BitmapCrop.cropBitmap(source, new Rect(-1, 0, 10, 10)));
        assertNull(BitmapCrop.cropBitmap(source, new Rect(20, 0, 10, 10)));
    }
}
