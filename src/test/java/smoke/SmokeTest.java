package smoke;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
    @Test
    public void works() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        assertEquals(Color.RED, b.getPixel(1, 1));
        nu.pattern.OpenCV.loadLocally();
        Mat m = new Mat(3, 3, CvType.CV_8UC3);
        assertEquals(3, m.rows());
        Robolectric.buildActivity(AppCompatActivity.class).setup();
    }
}
