/*
 * Checks that decodeFile keeps a JPEG at its full size and that scaleDown shrinks only pictures
 * whose longer side is over the limit, keeping both the aspect ratio and the colour. writeJpeg
 * writes a solid-colour picture to a temp file. The test then decodes it, scales it and samples
 * the centre pixel.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    private static String writeJpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One flat colour means any pixel of the scaled picture can be compared with known channel
        // values, allowing only for JPEG and resampling error.
        bitmap.eraseColor(Color.rgb(200, 100, 50));
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void decodedJpegIsScaledDownToLongerSide1500() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = BitmapUtils.decodeFile(context, writeJpeg(3000, 2000));
        // decodeFile is expected to return the full 3000 width, so any shrinking seen below comes
        // from scaleDown alone.
        assertEquals(3000, picture.getWidth());

        // The longer side of 3000 by 2000 is 3000, giving a factor of 1500 / 3000 = 0.5 and so
        // 1500 by 1000.
        Bitmap scaled = BitmapUtils.scaleDown(picture, 1500);
        assertEquals(1500, scaled.getWidth());
        assertEquals(1000, scaled.getHeight());
        int pixel = scaled.getPixel(750, 500);
        // A tolerance of 8 per channel covers the loss from quality-90 JPEG and from resampling.
        assertTrue(Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 100) < 8
                && Math.abs(Color.blue(pixel) - 50) < 8);

        Bitmap small = BitmapUtils.decodeFile(context, writeJpeg(1000, 1500));
        // The longer side, 1500, equals the limit, so the very same instance is expected back
        // rather than a new bitmap.
        assertSame(small, BitmapUtils.scaleDown(small, 1500));
    }
}
