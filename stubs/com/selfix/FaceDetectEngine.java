// Stand-in for the face engine's natives (face and landmark detection), which no served library offers: every
// skin-coloured region of the picture large enough for a face counts as a face, and a fixed face template (the 68
// points in iBUG order, then the two pupils) is laid into the region's box. It finds no real faces.
package com.selfix;

import android.graphics.PointF;
import android.graphics.Rect;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectEngine {

    /**
     * Copies of the faces the last landmark pass gave (the selected face first), in the frame of the picture it was
     * handed; the makeup engine reads them.
     */
    public static FaceInfo[] lastFaces = new FaceInfo[0];

    // The template: x, y of each point as a fraction of the face box.
    private static final float[] TEMPLATE = {
            // outline 0-16
            0f, .30f, .01f, .44f, .03f, .57f, .08f, .69f, .15f, .80f, .24f, .89f, .34f, .95f, .42f, .99f, .5f, 1f,
            .58f, .99f, .66f, .95f, .76f, .89f, .85f, .80f, .92f, .69f, .97f, .57f, .99f, .44f, 1f, .30f,
            // eyebrows 17-26
            .10f, .21f, .17f, .16f, .25f, .15f, .33f, .16f, .42f, .19f, .58f, .19f, .67f, .16f, .75f, .15f, .83f, .16f,
            .90f, .21f,
            // nose 27-35
            .5f, .30f, .5f, .40f, .5f, .50f, .5f, .60f, .41f, .66f, .45f, .68f, .5f, .69f, .55f, .68f, .59f, .66f,
            // eyes 36-47
            .20f, .33f, .25f, .30f, .32f, .30f, .38f, .34f, .32f, .36f, .25f, .36f,
            .62f, .34f, .68f, .30f, .75f, .30f, .80f, .33f, .75f, .36f, .68f, .36f,
            // lips 48-67
            .34f, .80f, .40f, .77f, .46f, .75f, .5f, .76f, .54f, .75f, .60f, .77f, .66f, .80f, .60f, .85f, .54f, .87f,
            .5f, .875f, .46f, .87f, .40f, .85f, .37f, .80f, .46f, .79f, .5f, .79f, .54f, .79f, .63f, .80f, .54f, .81f,
            .5f, .815f, .46f, .81f,
            // pupils 68-69
            .29f, .33f, .71f, .33f};

    /** Finds the faces in an 8-bit RGB picture, largest first, and fills out with as many as it holds. */
    public int detect(long rgbMatAddr, FaceInfo[] out) {
        List<Rect> regions = skinRegions(new MatRef(rgbMatAddr), 100);
        int count = Math.min(regions.size(), out.length);
        for (int i = 0; i < count; i++) {
            place(out[i], regions.get(i));
        }
        return count;
    }

    /**
     * Lays the landmarks of the first count faces again, into the largest skin region near each face. Their points
     * are in the picture as it was before it was turned by rotation degrees clockwise after a mirroring (flip), and
     * stay so; the copies the makeup engine keeps are turned into the picture handed.
     */
    public int detect(long rgbMatAddr, FaceInfo[] faces, int count, int rotation, boolean flip) {
        Mat frame = new Mat();
        int turn = (rotation % 360 + 360) % 360;
        if (turn == 0) {
            new MatRef(rgbMatAddr).copyTo(frame);
        } else {
            Core.rotate(new MatRef(rgbMatAddr), frame,
                    turn == 90 ? Core.ROTATE_90_COUNTERCLOCKWISE : turn == 180 ? Core.ROTATE_180 : Core.ROTATE_90_CLOCKWISE);
        }
        if (flip) {
            Core.flip(frame, frame, 1);
        }
        lastFaces = new FaceInfo[count];
        for (int i = 0; i < count; i++) {
            FaceInfo face = faces[i];
            Rect window = pointsBox(face);
            window.inset(-window.width() / 4, -window.height() / 4);
            if (window.intersect(0, 0, frame.cols(), frame.rows())) {
                List<Rect> regions = skinRegions(frame.submat(window.top, window.bottom, window.left, window.right), 10);
                if (!regions.isEmpty()) {
                    Rect box = regions.get(0);
                    box.offset(window.left, window.top);
                    place(face, box);
                }
            }
            lastFaces[i] = new FaceInfo();
            lastFaces[i].copyFrom(face);
            for (PointF point : lastFaces[i].shape.points) {
                float x = flip ? frame.cols() - point.x : point.x;
                float y = point.y;
                point.set(turn == 90 ? frame.rows() - y : turn == 180 ? frame.cols() - x : turn == 270 ? y : x,
                        turn == 90 ? x : turn == 180 ? frame.rows() - y : turn == 270 ? frame.cols() - x : y);
            }
            pupilsInPixels(lastFaces[i].shape);
        }
        frame.release();
        return count;
    }

    // Boxes of the skin-coloured regions of at least 1/part of the picture, largest first.
    private static List<Rect> skinRegions(Mat rgb, int part) {
        Mat mask = MakeupPixels.skin(rgb);
        Mat labels = new Mat();
        Mat stats = new Mat();
        Mat centroids = new Mat();
        int n = Imgproc.connectedComponentsWithStats(mask, labels, stats, centroids, 8, CvType.CV_32S);
        List<int[]> found = new ArrayList<>();
        for (int label = 1; label < n; label++) {
            int[] s = new int[5];
            stats.get(label, 0, s);
            if ((long) s[Imgproc.CC_STAT_AREA] * part >= (long) rgb.rows() * rgb.cols()) {
                found.add(s);
            }
        }
        found.sort((a, b) -> b[Imgproc.CC_STAT_AREA] - a[Imgproc.CC_STAT_AREA]);
        List<Rect> boxes = new ArrayList<>();
        for (int[] s : found) {
            int left = s[Imgproc.CC_STAT_LEFT];
            int top = s[Imgproc.CC_STAT_TOP];
            boxes.add(new Rect(left, top, left + s[Imgproc.CC_STAT_WIDTH], top + s[Imgproc.CC_STAT_HEIGHT]));
        }
        mask.release();
        labels.release();
        stats.release();
        centroids.release();
        return boxes;
    }

    private static void place(FaceInfo face, Rect box) {
        face.reset();
        FaceInfo.Face shape = face.shape;
        shape.bounds.set(box);
        for (int i = 0; i < shape.points.length; i++) {
            shape.points[i].set(box.left + TEMPLATE[2 * i] * box.width(), box.top + TEMPLATE[2 * i + 1] * box.height());
        }
        pupilsInPixels(shape);
    }

    // The two pupils (points 68, 69) in whole pixels.
    private static void pupilsInPixels(FaceInfo.Face shape) {
        for (int i = 0; i < shape.pixelPoints.length; i++) {
            shape.pixelPoints[i].x = Math.round(shape.points[68 + i].x);
            shape.pixelPoints[i].y = Math.round(shape.points[68 + i].y);
        }
    }

    // The box of a face's 68 points.
    private static Rect pointsBox(FaceInfo face) {
        PointF[] points = face.shape.points;
        float left = points[0].x, top = points[0].y, right = left, bottom = top;
        for (int i = 1; i < 68; i++) {
            left = Math.min(left, points[i].x);
            top = Math.min(top, points[i].y);
            right = Math.max(right, points[i].x);
            bottom = Math.max(bottom, points[i].y);
        }
        return new Rect((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    /** One face as the natives fill it in: 68 landmarks and the two pupils (68, 69), also in whole pixels. */
    public static class FaceInfo {
        public final Face shape = new Face();

        public FaceInfo() {
            reset();
        }

        /** Gives the face fresh points, all at 0. */
        public void reset() {
            shape.points = new PointF[70];
            for (int i = 0; i < shape.points.length; i++) {
                shape.points[i] = new PointF();
            }
            shape.pixelPoints = new IntPoint[]{new IntPoint(), new IntPoint()};
            shape.bounds = new Rect();
        }

        public void initialize() {
            reset();
        }

        public void init() {
            reset();
        }

        public void copyFrom(FaceInfo other) {
            // A face copied onto itself (FaceEditState.setFace with its own face) stays as it is.
            if (other == this) return;
            reset();
            for (int i = 0; i < shape.points.length; i++) {
                shape.points[i].set(other.shape.points[i]);
            }
            for (int i = 0; i < shape.pixelPoints.length; i++) {
                shape.pixelPoints[i].x = other.shape.pixelPoints[i].x;
                shape.pixelPoints[i].y = other.shape.pixelPoints[i].y;
            }
            shape.bounds.set(other.shape.bounds);
        }

        public static class Face {
            public PointF[] points;
            public IntPoint[] pixelPoints;
            public Rect bounds;
        }

        public static class IntPoint {
            public int x;
            public int y;
        }
    }

    // A Mat over a native address that the caller keeps: it never frees it.
    static class MatRef extends Mat {
        MatRef(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
        }
    }
}
