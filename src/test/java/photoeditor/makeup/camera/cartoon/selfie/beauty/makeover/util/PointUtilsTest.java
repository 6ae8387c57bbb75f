/*
 * Checks PointUtils.getMinimumDistance on a 68-point landmark array in which three inner-lip pairs
 * are set apart vertically.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointUtilsTest {

    @Test
    public void lipGapIsTheSmallestInnerLipDistanceTruncated() {
        PointF[] landmarks = new PointF[68];
        for (int i = 0; i < landmarks.length; i++) {
            landmarks[i] = new PointF(i, 0);
        }
        landmarks[61] = new PointF(0, 0);
        landmarks[67] = new PointF(0, 9);
        landmarks[62] = new PointF(5, 0);
        landmarks[66] = new PointF(5, 3.9f);
        landmarks[63] = new PointF(9, 0);
        landmarks[65] = new PointF(9, 7);
        // The pairs 61–67, 62–66 and 63–65 lie 9, 3.9 and 7 apart; the smallest, 3.9, truncates to
        // 3.
        assertEquals(3, PointUtils.getMinimumDistance(landmarks));
    }
}
