// The pixel work of the makeup engine's reshape calls and JniTools' warps: local warps of an 8-bit picture, in place.
// Each moves the pixels of a round or oval region and fades to no move at its edge; the face features are found from
// the landmarks the last landmark pass left (FaceDetectEngine.lastFaces[0]).
package com.selfix;

import android.graphics.PointF;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class FaceWarp {

    /** Scales the disc of the given radius around (x, y) by scale at its centre (above 1 enlarges). */
    public static void bulge(long rgb, float x, float y, float radius, float scale) {
        warp(new FaceDetectEngine.MatRef(rgb), x, y, radius, radius, 1, 0, 1 / scale, 0, 0, 1 / scale, 0, 0);
    }

    /** Pushes the disc of the given radius around (x, y) by (dx, dy) at its centre. */
    public static void push(long rgb, float x, float y, float radius, float dx, float dy) {
        warp(new FaceDetectEngine.MatRef(rgb), x, y, radius, radius, 1, 0, 1, 0, 0, 1, -dx, -dy);
    }

    /**
     * Reshapes one feature of the selected face around the mean of the points from..to, within an ellipse of
     * radius times the distance of points a and b on the axis from a to b (flat times that square to it): scaled by
     * along on that axis and by across square to it, turned by turn radians (clockwise on the picture), and moved by
     * right and up times that distance.
     */
    static void feature(long rgb, int from, int to, int a, int b, float radius, float flat,
                        float along, float across, float turn, float right, float up) {
        FaceDetectEngine.FaceInfo[] faces = FaceDetectEngine.lastFaces;
        if (faces.length == 0) {
            return;
        }
        PointF[] points = faces[0].shape.points;
        float cx = 0, cy = 0;
        for (int i = from; i <= to; i++) {
            cx += points[i].x / (to - from + 1);
            cy += points[i].y / (to - from + 1);
        }
        float size = (float) Math.hypot(points[b].x - points[a].x, points[b].y - points[a].y);
        if (size == 0) {
            return;
        }
        double ux = (points[b].x - points[a].x) / size, uy = (points[b].y - points[a].y) / size;
        double vx = -uy, vy = ux;
        // m undoes the turn, then the scale: (along on u, across on v) inverted, times the turn back.
        double a00 = ux * ux / along + vx * vx / across, a01 = ux * uy / along + vx * vy / across;
        double a11 = uy * uy / along + vy * vy / across;
        double cos = Math.cos(turn), sin = Math.sin(turn);
        double m00 = a00 * cos - a01 * sin, m01 = a00 * sin + a01 * cos;
        double m10 = a01 * cos - a11 * sin, m11 = a01 * sin + a11 * cos;
        // The move in pixels (up is against v); the inverse map takes it back through m.
        double dx = (right * ux - up * vx) * size, dy = (right * uy - up * vy) * size;
        warp(new FaceDetectEngine.MatRef(rgb), cx, cy, radius * size, radius * flat * size, ux, uy, m00, m01, m10, m11,
                -(m00 * dx + m01 * dy), -(m10 * dx + m11 * dy));
    }

    /**
     * The pixel at p within the ellipse around c (radius on the axis (ux, uy), radius2 square to it) takes its colour
     * from p + w * (c + m (p - c) + t - p), where w falls from 1 at c to 0 at the edge: m is the inverse of the shape
     * change about c and t the inverse of the move.
     */
    static void warp(Mat img, double cx, double cy, double radius, double radius2, double ux, double uy,
                     double m00, double m01, double m10, double m11, double tx, double ty) {
        double reach = Math.max(radius, radius2);
        int left = Math.max(0, (int) Math.floor(cx - reach)), top = Math.max(0, (int) Math.floor(cy - reach));
        int right = Math.min(img.cols(), (int) Math.ceil(cx + reach) + 1);
        int bottom = Math.min(img.rows(), (int) Math.ceil(cy + reach) + 1);
        if (radius < 1 || radius2 < 1 || right <= left || bottom <= top) {
            return;
        }
        int w = right - left, h = bottom - top;
        float[] mapX = new float[w * h], mapY = new float[w * h];
        double minX = left, minY = top, maxX = right - 1, maxY = bottom - 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = left + x - cx, dy = top + y - cy;
                double along = (dx * ux + dy * uy) / radius, across = (dy * ux - dx * uy) / radius2;
                double d = 1 - along * along - across * across;
                double weight = d > 0 ? d * d : 0;
                double sx = left + x + weight * (m00 * dx + m01 * dy + tx - dx);
                double sy = top + y + weight * (m10 * dx + m11 * dy + ty - dy);
                mapX[y * w + x] = (float) sx;
                mapY[y * w + x] = (float) sy;
                minX = Math.min(minX, sx);
                minY = Math.min(minY, sy);
                maxX = Math.max(maxX, sx);
                maxY = Math.max(maxY, sy);
            }
        }
        // A copy of the pixels the map reads, so the region is not read while it is written.
        int fromX = Math.max(0, (int) Math.floor(minX)), fromY = Math.max(0, (int) Math.floor(minY));
        Rect source = new Rect(fromX, fromY, Math.min(img.cols(), (int) Math.ceil(maxX) + 2) - fromX,
                Math.min(img.rows(), (int) Math.ceil(maxY) + 2) - fromY);
        for (int i = 0; i < mapX.length; i++) {
            mapX[i] -= fromX;
            mapY[i] -= fromY;
        }
        Mat copy = img.submat(source).clone();
        Mat map1 = new Mat(h, w, CvType.CV_32FC1);
        Mat map2 = new Mat(h, w, CvType.CV_32FC1);
        map1.put(0, 0, mapX);
        map2.put(0, 0, mapY);
        Mat region = img.submat(top, bottom, left, right);
        Imgproc.remap(copy, region, map1, map2, Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
        region.release();
        copy.release();
        map1.release();
        map2.release();
    }
}
