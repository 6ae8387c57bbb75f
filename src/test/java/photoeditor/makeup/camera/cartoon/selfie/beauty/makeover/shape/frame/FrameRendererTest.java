/*
 * Checks the magnifier square that FrameRenderer.calculateCropRect cuts from an OpenCV image:
 * centred on the touch point, and shifted but not shrunk to stay inside the image.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class FrameRendererTest {

    @BeforeClass
    public static void loadOpenCv() {
        // Mat needs OpenCV's native library, loaded once for the class.
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    public void magnifierSquareIsCentredOnTheTouchAndClampedToThePicture() {
        Mat image = new Mat(480, 600, CvType.CV_8UC3);
        // the square's side is 2 * (480 / 24) = 40
        assertEquals(new Rect(280, 220, 40, 40), FrameRenderer.calculateCropRect(image, 300, 240));
        // Near the edges the square is pushed inside: 5 - 20 becomes 0, and 599 + 20 past width
        // 600 gives 600 - 40 = 560.
        assertEquals(new Rect(0, 0, 40, 40), FrameRenderer.calculateCropRect(image, 5, 3));
        assertEquals(new Rect(560, 440, 40, 40), FrameRenderer.calculateCropRect(image, 599, 479));
    }
}
