// Stand-in for the native engine's JniTools: its filter, blur, teeth and warp calls do on the real pixels, with OpenCV,
// what their names and callers say, in the plainest form. The longs are addresses of the callers' Mats, changed in place.
package com.selfie.fix.engine.JniTools;

import com.selfix.FaceWarp;
import com.selfix.MakeupPixels;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class JniTools {

    // The whitened picture teethWhitenMapImage made last, for teethWhitenMergeMask.
    private static Mat whiteMap;

    /** Smooths the whole 8-bit RGB picture at full strength. */
    public static void smoothFilterNew(long rgb) {
        Mat image = MakeupPixels.wrap(rgb);
        Mat smoothed = MakeupPixels.smooth(image);
        smoothed.copyTo(image);
        smoothed.release();
    }

    /** Sharpens the whole 8-bit RGB picture at full strength. */
    public static void detailsFilter(long rgb) {
        MakeupPixels.sharpen(MakeupPixels.wrap(rgb), 2);
    }

    /**
     * Focus blur: dst is src within inner of (x, y), blurred beyond outer, and the two mixed in between, farther
     * out more blurred.
     */
    public static void blurFilter(long src, long dst, long blurred, float x, float y, float inner, float outer) {
        Mat image = MakeupPixels.wrap(dst);
        int rows = image.rows(), cols = image.cols();
        float[] weight = new float[rows * cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                double d = Math.hypot(col - x, row - y);
                weight[row * cols + col] = outer > inner
                        ? (float) Math.min(1, Math.max(0, (d - inner) / (outer - inner))) : d > inner ? 1 : 0;
            }
        }
        Mat alpha = new Mat(rows, cols, CvType.CV_32F);
        alpha.put(0, 0, weight);
        MakeupPixels.wrap(src).copyTo(image);
        MakeupPixels.blend(image, MakeupPixels.wrap(blurred), alpha, 1);
        alpha.release();
    }

    /** whiteMap becomes the whitened smooth picture (both 8-bit RGB). */
    public static void teethWhitenMapImage(long smoothRgb, long whiteMapRgb) {
        if (whiteMap != null) {
            whiteMap.release();
        }
        whiteMap = MakeupPixels.whiten(MakeupPixels.wrap(smoothRgb));
        whiteMap.copyTo(MakeupPixels.wrap(whiteMapRgb));
    }

    /** Adds a soft dab of this radius at (x, y) to the 0..1 float mask, no higher than stroke / 100 there. */
    public static void teethWhitenDrawToMask(long mask, long stroke, float radius, int x, int y) {
        Mat m = MakeupPixels.wrap(mask);
        Rect box = box(m, radius, x, y);
        if (box == null) {
            return;
        }
        Mat dab = dab(box, radius, x, y);
        Mat area = m.submat(box);
        Core.add(area, dab, area);
        Mat limit = new Mat();
        MakeupPixels.wrap(stroke).submat(box).convertTo(limit, CvType.CV_32F, 1 / 100.0);
        Core.min(area, limit, area);
        dab.release();
        limit.release();
    }

    /** Takes a soft dab of this radius at (x, y) off the 0..1 float mask. */
    public static void teethWhitenEraseToMask(long mask, long stroke, float radius, int x, int y) {
        Mat m = MakeupPixels.wrap(mask);
        Rect box = box(m, radius, x, y);
        if (box == null) {
            return;
        }
        Mat dab = dab(box, radius, x, y);
        Mat area = m.submat(box);
        Core.subtract(area, dab, area);
        Core.max(area, new Scalar(0), area);
        dab.release();
    }

    /** dst = src where the mask is 0, white where it is 1, mixed between (same-sized parts). */
    public static void teethWhitenMixing(long src, long white, long mask, long dst) {
        Mat image = MakeupPixels.wrap(dst);
        MakeupPixels.wrap(src).copyTo(image);
        MakeupPixels.blend(image, MakeupPixels.wrap(white), MakeupPixels.wrap(mask), 1);
    }

    /** result = src whitened through the mask, by the picture teethWhitenMapImage made. */
    public static void teethWhitenMergeMask(long src, long mask, long result) {
        Mat image = MakeupPixels.wrap(src);
        Mat white = whiteMap != null && whiteMap.size().equals(image.size()) ? whiteMap : MakeupPixels.whiten(image);
        Mat out = MakeupPixels.wrap(result);
        image.copyTo(out);
        MakeupPixels.blend(out, white, MakeupPixels.wrap(mask), 1);
    }

    // The part of m within radius of (x, y), or null when there is none.
    private static Rect box(Mat m, float radius, int x, int y) {
        int r = (int) Math.ceil(radius);
        int left = Math.max(0, x - r), top = Math.max(0, y - r);
        int right = Math.min(m.cols(), x + r + 1), bottom = Math.min(m.rows(), y + r + 1);
        return left < right && top < bottom ? new Rect(left, top, right - left, bottom - top) : null;
    }

    // A float dab over box: 1 at (x, y), fading to 0 at radius.
    private static Mat dab(Rect box, float radius, int x, int y) {
        Mat dab = Mat.zeros(box.height, box.width, CvType.CV_32F);
        Imgproc.circle(dab, new Point(x - box.x, y - box.y), Math.max(1, Math.round(radius / 2)), new Scalar(1), -1);
        Imgproc.GaussianBlur(dab, dab, new Size(0, 0), Math.max(1, radius / 4));
        return dab;
    }

    /** Enlarges the disc of the given radius around (x, y), by a quarter at its centre. */
    public static void eyeScaleTool(long rgb, int radius, int x, int y) {
        FaceWarp.bulge(rgb, x, y, radius, 1.25f);
    }

    /** Pushes the pixels within radius of (x, y) by (dx, dy), fading to none at the edge. */
    public static void reshapeTool(long rgb, int radius, int dx, int dy, int x, int y) {
        FaceWarp.push(rgb, x, y, radius, dx, dy);
    }
}
