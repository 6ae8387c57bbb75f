/*
 * Builds synthetic face pictures for the editor tests and runs the app's own face and landmark
 * detection over them. It also measures pixel differences, and counts dark or skin-coloured pixels
 * within boxes. detect writes its results into the FaceEditState singleton: the faces, selected
 * face 0, its landmarks and the ready flag. The tool tests read that state, so a picture must be
 * detected before a tool is opened on it. The comparison helpers take landmark points or plain
 * coordinates and return boxes or counts, which the tests check with Rect.contains or comparisons.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selfix.FaceDetectEngine.FaceInfo;

import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RuntimeEnvironment;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;

/**
 * A face-like picture (skin-coloured oval with dark eyes, brows, nostrils and mouth on a plain light background), found
 * and landmarked as MainActivity does, and ways to see where its dark features went.
 */
public class FacePicture {
    /**
     * Width and height of the picture detected() draws. dark's starting minima and sameOutside's
     * loops also use it as the picture's extent.
     */
    static final int SIZE = 400;
    // The oval's box: the detection lays its landmark template into it.
    static final RectF FACE = new RectF(90, 60, 310, 340);

    /**
     * Maps a fraction of the oval's width to a picture x, for example x(.29) = 90 + .29 × 220 =
     * 153.8. y does the same over the height, as 60 + part × 280.
     */
    static float x(float part) {
        return FACE.left + part * FACE.width();
    }

    static float y(float part) {
        return FACE.top + part * FACE.height();
    }

    /** Draws the picture, finds its face and its landmarks, and locks them for the tools. */
    static Bitmap detected() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(150, 200, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(225, 180, 150));
        canvas.drawOval(FACE, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        // Eyes sit at .29 and .71 of the width, mirrored about .5. The first spans x(.22) = 138.4
        // to x(.36) = 169.2 and y(.305) = 145.4 to y(.355) = 159.4.
        for (float eye : new float[]{.29f, .71f}) {
            canvas.drawOval(new RectF(x(eye - .07f), y(.33f - .025f), x(eye + .07f), y(.33f + .025f)), paint);
        }
        for (float nostril : new float[]{.45f, .55f}) {
            canvas.drawOval(new RectF(x(nostril - .025f), y(.68f - .012f), x(nostril + .025f), y(.68f + .012f)), paint);
        }
        // Brows are two stroked quadratic arcs 7 pixels thick, so the paint is switched back to
        // fill before the mouth.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7);
        Path brows = new Path();
        brows.moveTo(x(.12f), y(.20f));
        brows.quadTo(x(.25f), y(.13f), x(.40f), y(.19f));
        brows.moveTo(x(.60f), y(.19f));
        brows.quadTo(x(.75f), y(.13f), x(.88f), y(.20f));
        canvas.drawPath(brows, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(170, 60, 70));
        canvas.drawOval(new RectF(x(.36f), y(.81f - .035f), x(.64f), y(.81f + .035f)), paint);

        // The returned count is dropped here, and callers read the faces from FaceEditState.
        detect(bitmap);
        return bitmap;
    }

    /**
     * Finds the picture's faces as MainActivity does (face detection, then the landmarks of the first face, then the
     * lock for the tools) and gives the number found.
     */
    public static int detect(Bitmap bitmap) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba, false);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, 1);
        // Ten FaceInfo objects are allocated up front for the detector to fill. count says how
        // many of them hold faces.
        FaceInfo[] faces = new FaceInfo[10];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new FaceInfo();
        }
        FaceEditState state = FaceEditState.getInstance();
        int count = SelfixApp.getFaceDetector(RuntimeEnvironment.getApplication()).detect(rgb.getNativeObjAddr(), faces);
        // The order matters: faces are stored before face 0 is selected, landmarks are detected
        // into that selected face, and only then is the ready flag set. Face 0 is selected even
        // when count is 0.
        state.setFaces(faces, count);
        state.setSelectedFace(0);
        SelfixApp.getLandmarkDetector().detect(rgb.getNativeObjAddr(), new FaceInfo[]{state.getSelectedFace()}, 1, 0,
                false);
        state.setLandmarksReady(true);
        // The native Mats are released by hand before returning.
        rgba.release();
        rgb.release();
        return count;
    }

    /** A 300x360 skin-coloured oval with a grain, darker eyes and mouth, on a plain blue ground. */
    public static Bitmap grainy() {
        Bitmap bitmap = Bitmap.createBitmap(300, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 110, 160));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(50, 40, 250, 320, paint);
        int[] pixels = new int[300 * 360];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 360);
        // Seed 1 gives the same grain on every run, so results stay comparable between runs.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Only pixels exactly equal to the oval's colour get grain, each channel shifted by
            // the same d in -6..6. The background never matches.
            if (pixels[i] == paint.getColor()) {
                int d = random.nextInt(13) - 6;
                pixels[i] = Color.rgb(224 + d, 172 + d, 140 + d);
            }
        }
        bitmap.setPixels(pixels, 0, 300, 0, 0, 300, 360);
        // Eyes and mouth are drawn after the grain, so they stay flat. The eye ovals are centred
        // at (108, 132) and (192, 132), mirrored about x = 150.
        paint.setColor(Color.rgb(40, 40, 60));
        canvas.drawOval(90, 124, 126, 140, paint);
        canvas.drawOval(174, 124, 210, 140, paint);
        paint.setColor(Color.rgb(150, 40, 60));
        canvas.drawOval(120, 252, 180, 282, paint);
        return bitmap;
    }

    /** The box of the pixels where after differs from before (empty when none does). */
    public static Rect changed(Bitmap before, Bitmap after) {
        // Both pictures are read with before's width and height, so after must be at least that
        // large.
        int width = before.getWidth(), height = before.getHeight();
        int[] was = new int[width * height];
        int[] is = new int[width * height];
        before.getPixels(was, 0, width, 0, 0, width, height);
        after.getPixels(is, 0, width, 0, 0, width, height);
        Rect box = new Rect();
        for (int i = 0; i < was.length; i++) {
            if (was[i] != is[i]) {
                // Index i maps to x = i % width and y = i / width. With width 300, i = 601 gives
                // the one-pixel box (1, 2, 2, 3). union on the empty box first sets it, and later
                // pixels grow it.
                box.union(i % width, i / width, i % width + 1, i / width + 1);
            }
        }
        return box;
    }

    /** The box of the landmarks from..to, grown by margin on each side. */
    public static Rect around(PointF[] points, int from, int to, int margin) {
        // Starts as a zero-size box at the first landmark, and Rect.union(x, y) stretches it to
        // each point. The right and bottom edges are the largest landmark coordinates themselves.
        // Example: x 100..140, y 120..130 and margin 8 give (92, 112, 148, 138).
        Rect box = new Rect((int) points[from].x, (int) points[from].y, (int) points[from].x, (int) points[from].y);
        for (int i = from; i <= to; i++) {
            box.union((int) points[i].x, (int) points[i].y);
        }
        box.inset(-margin, -margin);
        return box;
    }

    /** The dark pixels within the box: {count, mean x, mean y, left, right, top, bottom}. */
    public static float[] dark(Bitmap bitmap, float left, float top, float right, float bottom) {
        float count = 0, sumX = 0, sumY = 0, minX = SIZE, maxX = 0, minY = SIZE, maxY = 0;
        for (int y = (int) top; y < bottom; y++) {
            for (int x = (int) left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                // Dark means a channel sum under 360, an average below 120. The eyes (40, 40, 60)
                // count as dark, while grainy skin at about 536 does not.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 360) {
                    count++;
                    sumX += x;
                    sumY += y;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // When no pixel is dark, count is 0, so both means are NaN and the extent keeps its
        // starting values.
        return new float[]{count, sumX / count, sumY / count, minX, maxX, minY, maxY};
    }

    /** How many skin-coloured pixels the box holds. */
    static int skin(Bitmap bitmap, float left, float top, float right, float bottom) {
        int count = 0;
        for (int y = (int) top; y < bottom; y++) {
            for (int x = (int) left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                // Red above 190 and blue below 190 takes the skin tones drawn here, (225, 180,
                // 150) and (224, 172, 140) ± 6. Both blue backgrounds are left out.
                if (Color.red(c) > 190 && Color.blue(c) < 190) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Whether the two pictures are the same outside the box. */
    static boolean sameOutside(Bitmap a, Bitmap b, float left, float top, float right, float bottom) {
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // left and top belong to the excluded box while right and bottom lie outside it,
                // the same half-open rule Rect uses.
                if ((x < left || x >= right || y < top || y >= bottom) && a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
