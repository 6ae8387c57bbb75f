// Part of the stand-in for the native makeup engine: the pixel work its colour, texture and retouch calls share, on
// 8-bit RGB pictures with OpenCV.
package com.selfix;

import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceInfo;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.Arrays;
import java.util.Collections;

public class MakeupPixels {

    /** The caller's Mat at a native address, left to the caller to free. */
    public static Mat wrap(long addr) {
        return new FaceDetectEngine.MatRef(addr);
    }

    /** The faces given, or else the selected face the landmark pass left. */
    public static FaceInfo[] faces(FaceInfo[] given, int count) {
        if (given != null) {
            return Arrays.copyOf(given, Math.min(count, given.length));
        }
        FaceInfo[] last = FaceDetectEngine.lastFaces;
        return last.length > 0 ? new FaceInfo[]{last[0]} : new FaceInfo[0];
    }

    /** An A, R, G, B colour as an RGB Scalar. */
    public static Scalar colour(byte[] argb) {
        return new Scalar(argb[1] & 0xFF, argb[2] & 0xFF, argb[3] & 0xFF);
    }

    public static Point point(PointF p) {
        return new Point(p.x, p.y);
    }

    public static Point centre(PointF[] points, int from, int to) {
        double x = 0, y = 0;
        for (int i = from; i <= to; i++) {
            x += points[i].x;
            y += points[i].y;
        }
        return new Point(x / (to - from + 1), y / (to - from + 1));
    }

    public static double distance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** An 8-bit mask of the size given, 255 inside the polygon of points from..to. */
    public static Mat polygon(Size size, PointF[] points, int from, int to) {
        Mat mask = Mat.zeros(size, CvType.CV_8UC1);
        Point[] corners = new Point[to - from + 1];
        for (int i = from; i <= to; i++) {
            corners[i - from] = point(points[i]);
        }
        Imgproc.fillPoly(mask, Collections.singletonList(new MatOfPoint(corners)), new Scalar(255));
        return mask;
    }

    /** Softens a mask's edges in place by a Gaussian of this sigma in pixels. */
    public static void feather(Mat mask, double sigma) {
        if (sigma > 0) {
            Imgproc.GaussianBlur(mask, mask, new Size(0, 0), sigma);
        }
    }

    /** A picture of rgb's size and type in one colour. */
    public static Mat fill(Mat rgb, Scalar colour) {
        return new Mat(rgb.size(), rgb.type(), colour);
    }

    /**
     * Moves each pixel of rgb toward the same pixel of over by alpha × scale (alpha: one channel of rgb's size, so an
     * 8-bit alpha takes scale = strength / 255 and a 0..1 float alpha scale = strength). rgb is written in place.
     */
    public static void blend(Mat rgb, Mat over, Mat alpha, double scale) {
        Mat a = new Mat();
        alpha.convertTo(a, CvType.CV_32F, scale);
        Mat a3 = new Mat();
        Core.merge(Arrays.asList(a, a, a), a3);
        Mat base = new Mat();
        rgb.convertTo(base, CvType.CV_32FC3);
        Mat top = new Mat();
        over.convertTo(top, CvType.CV_32FC3);
        Core.subtract(top, base, top);
        Core.multiply(top, a3, top);
        Core.add(base, top, base);
        base.convertTo(rgb, rgb.type());
        a.release();
        a3.release();
        base.release();
        top.release();
    }

    /** Places src into a picture of the size given through the 2×3 affine matrix m (nothing outside src). */
    public static Mat warp(Mat src, Mat m, Size size) {
        Mat out = new Mat();
        Imgproc.warpAffine(src, out, m, size, Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(0));
        return out;
    }

    /** The affine matrix that takes the three points from onto the three points to. */
    public static Mat affine(Point[] from, Point[] to) {
        return Imgproc.getAffineTransform(new MatOfPoint2f(from), new MatOfPoint2f(to));
    }

    /** The matrix that turns, scales and moves a1, a2 onto b1, b2 (null when a1 and a2 are one point). */
    public static Mat similarity(Point a1, Point a2, Point b1, Point b2) {
        double ax = a2.x - a1.x, ay = a2.y - a1.y, bx = b2.x - b1.x, by = b2.y - b1.y;
        double length = ax * ax + ay * ay;
        if (length == 0) {
            return null;
        }
        // (cos, sin) × scale of the turn from a to b
        double c = (ax * bx + ay * by) / length, s = (ax * by - ay * bx) / length;
        Mat m = new Mat(2, 3, CvType.CV_64F);
        m.put(0, 0, c, -s, b1.x - (c * a1.x - s * a1.y), s, c, b1.y - (s * a1.x + c * a1.y));
        return m;
    }

    /** 255 where the pixel has a skin colour. */
    public static Mat skin(Mat rgb) {
        Mat ycrcb = new Mat();
        Imgproc.cvtColor(rgb, ycrcb, Imgproc.COLOR_RGB2YCrCb);
        Mat mask = new Mat();
        Core.inRange(ycrcb, new Scalar(0, 133, 77), new Scalar(255, 173, 127), mask);
        ycrcb.release();
        return mask;
    }

    /** An edge-keeping smoothed copy. */
    public static Mat smooth(Mat rgb) {
        Mat out = new Mat();
        Imgproc.bilateralFilter(rgb, out, 0, 30, Math.max(3, Math.min(rgb.rows(), rgb.cols()) / 100.0));
        return out;
    }

    /** Sharpens rgb in place: its difference from a blurred copy is added again, times amount. */
    public static void sharpen(Mat rgb, double amount) {
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(rgb, blurred, new Size(0, 0), 2);
        Core.addWeighted(rgb, 1 + amount, blurred, -amount, 0, rgb);
        blurred.release();
    }

    /** A whitened copy: less colour, more light. */
    public static Mat whiten(Mat rgb) {
        Mat hsv = new Mat();
        Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV);
        Mat out = new Mat();
        Core.multiply(hsv, new Scalar(1, 0.4, 0.6), out);
        Core.add(out, new Scalar(0, 0, 102), out);
        Imgproc.cvtColor(out, out, Imgproc.COLOR_HSV2RGB);
        hsv.release();
        return out;
    }
}
