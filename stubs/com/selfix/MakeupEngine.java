// Stand-in for the native makeup engine (SelfixApp.getEngine()): the data its calls read, and the calls, which do on the
// real 8-bit RGB pixels, with OpenCV, what their names and callers say, in the plainest form. The single-face calls take
// the selected face the landmark pass left (FaceDetectEngine.lastFaces); the calls with a face list take the faces they
// get. The reshape calls of the tools with modes keep each mode's last amount in force until initImage.
package com.selfix;

import android.graphics.Point;
import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceInfo;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.Arrays;

public class MakeupEngine {

    /** A template picture's alpha plane (a native 8-bit Mat's address), its size, its four anchors and its slot. */
    public static class MaskLayer {
        public long alphaAddr;
        public int width;
        public int height;
        public final Point rightEye = new Point();
        public final Point mouth = new Point();
        public final Point nose = new Point();
        public final Point leftEye = new Point();
        public int index;
        // The same four anchors under the names EyeDoubleLidFilter uses.
        public final Point c = rightEye, d = mouth, e = nose, f = leftEye;
    }

    /** The three anchors of an eyebrow template: left cheek, left brow, right cheek. */
    public static class BrowAnchors {
        public Point leftCheek = new Point();
        public Point leftBrow = new Point();
        public Point rightCheek = new Point();
    }

    // Reshape calls (FaceWarp does the pixel work). The amounts are signed: a negative one shrinks, lowers or
    // narrows (slimFace's slims for a positive one), 0 leaves the picture as it was.

    // The nose, eye, eyebrow and lips tools have modes: each call brings one mode's amount on the tool's untouched
    // source, yet all the modes' amounts are in force together. So each call keeps its amount (the last one given)
    // and applies all the kept amounts of its feature, in the order of the calls below; initImage, which these tools
    // call when they get a new source, forgets them.
    private final float[] eye = new float[5], brow = new float[5], lips = new float[3], nose = new float[5];

    /** Enlarges both eyes by strength (0 to 1). */
    public void enlargeEyes(long rgb, float strength) {
        eyes(rgb, 1 + strength / 2, 1 + strength / 2, 0, 0);
    }

    public void applyEyeSize(long rgb, float amount) {
        eye[0] = amount;
        eyes(rgb);
    }

    public void applyEyeWidth(long rgb, float amount) {
        eye[1] = amount;
        eyes(rgb);
    }

    public void applyEyeHeight(long rgb, float amount) {
        eye[2] = amount;
        eyes(rgb);
    }

    /** Turns the eyes, their outer corners up for a positive amount. */
    public void applyEyeTilt(long rgb, float amount) {
        eye[3] = amount;
        eyes(rgb);
    }

    /** Moves the eyes apart for a positive amount, together for a negative one. */
    public void applyEyeDistance(long rgb, float amount) {
        eye[4] = amount;
        eyes(rgb);
    }

    private void eyes(long rgb) {
        eyes(rgb, 1 + eye[0] * 0.3f, 1 + eye[0] * 0.3f, 0, 0);
        eyes(rgb, 1 + eye[1] * 0.3f, 1, 0, 0);
        eyes(rgb, 1, 1 + eye[2] * 0.3f, 0, 0);
        eyes(rgb, 1, 1, eye[3] * 0.25f, 0);
        eyes(rgb, 1, 1, 0, eye[4] * 0.15f);
    }

    // Eyes 36-41 (outer corner 36 on the picture's left) and 42-47, sized by their corners.
    private static void eyes(long rgb, float along, float across, float turn, float apart) {
        FaceWarp.feature(rgb, 36, 41, 36, 39, 1, 1, along, across, turn, -apart, 0);
        FaceWarp.feature(rgb, 42, 47, 42, 45, 1, 1, along, across, -turn, apart, 0);
    }

    public void applyEyebrowThickness(long rgb, float amount) {
        brow[0] = amount;
        brows(rgb);
    }

    /** Lifts the outer ends of the eyebrows. */
    public void applyEyebrowLift(long rgb, float amount) {
        brow[1] = amount;
        brows(rgb);
    }

    /** Arches the eyebrows: their highest points go up. */
    public void applyEyebrowShape(long rgb, float amount) {
        brow[2] = amount;
        brows(rgb);
    }

    /** Turns the eyebrows, their outer ends up for a positive amount. */
    public void applyEyebrowTilt(long rgb, float amount) {
        brow[3] = amount;
        brows(rgb);
    }

    /** Raises the whole eyebrows. */
    public void applyEyebrowRaise(long rgb, float amount) {
        brow[4] = amount;
        brows(rgb);
    }

    private void brows(long rgb) {
        brows(rgb, 17, 21, 22, 26, 0.75f, 1 + brow[0] * 0.4f, 0, 0);
        brows(rgb, 17, 17, 26, 26, 0.6f, 1, 0, brow[1] * 0.2f);
        brows(rgb, 19, 19, 24, 24, 0.5f, 1, 0, brow[2] * 0.15f);
        brows(rgb, 17, 21, 22, 26, 0.8f, 1, brow[3] * 0.25f, 0);
        brows(rgb, 17, 21, 22, 26, 0.8f, 1, 0, brow[4] * 0.15f);
    }

    // Eyebrows 17-21 (outer end 17 on the picture's left) and 22-26, sized by their ends.
    private static void brows(long rgb, int from, int to, int from2, int to2, float radius, float across, float turn,
                              float up) {
        FaceWarp.feature(rgb, from, to, 17, 21, radius, 0.4f / radius, 1, across, turn, 0, up);
        FaceWarp.feature(rgb, from2, to2, 22, 26, radius, 0.4f / radius, 1, across, -turn, 0, up);
    }

    public void applyLipsSize(long rgb, float amount) {
        lips[0] = amount;
        lips(rgb);
    }

    public void applyLipsHeight(long rgb, float amount) {
        lips[1] = amount;
        lips(rgb);
    }

    public void applyLipsWidth(long rgb, float amount) {
        lips[2] = amount;
        lips(rgb);
    }

    private void lips(long rgb) {
        FaceWarp.feature(rgb, 48, 59, 48, 54, 0.8f, 0.6f, 1 + lips[0] * 0.3f, 1 + lips[0] * 0.3f, 0, 0, 0);
        FaceWarp.feature(rgb, 48, 59, 48, 54, 0.8f, 0.6f, 1, 1 + lips[1] * 0.3f, 0, 0, 0);
        FaceWarp.feature(rgb, 48, 59, 48, 54, 0.8f, 0.6f, 1 + lips[2] * 0.3f, 1, 0, 0, 0);
    }

    public void applyNoseSize(long rgb, float amount) {
        nose[0] = amount;
        nose(rgb);
    }

    public void applyNoseWidth(long rgb, float amount) {
        nose[1] = amount;
        nose(rgb);
    }

    /** Narrows the bridge of the nose for a negative amount, widens it for a positive one. */
    public void applyNoseNarrow(long rgb, float amount) {
        nose[2] = amount;
        nose(rgb);
    }

    public void applyNoseLift(long rgb, float amount) {
        nose[3] = amount;
        nose(rgb);
    }

    public void applyNoseTip(long rgb, float amount) {
        nose[4] = amount;
        nose(rgb);
    }

    // The nose, sized by its wings 31 and 35: the bridge is 27-30, the tip 30, the lower part 30-35.
    private void nose(long rgb) {
        FaceWarp.feature(rgb, 30, 35, 31, 35, 1.2f, 0.6f, 1 + nose[0] * 0.3f, 1 + nose[0] * 0.3f, 0, 0, 0);
        FaceWarp.feature(rgb, 31, 35, 31, 35, 1.2f, 0.6f, 1 + nose[1] * 0.3f, 1, 0, 0, 0);
        FaceWarp.feature(rgb, 27, 30, 31, 35, 1, 1.5f, 1 + nose[2] * 0.3f, 1, 0, 0, 0);
        FaceWarp.feature(rgb, 31, 35, 31, 35, 1.2f, 0.6f, 1, 1, 0, 0, nose[3] * 0.2f);
        FaceWarp.feature(rgb, 30, 30, 31, 35, 0.6f, 1, 1 + nose[4] * 0.3f, 1 + nose[4] * 0.3f, 0, 0, 0);
    }

    /**
     * Slims the face along its outline 0-16: a positive chin lifts the chin (8), a positive width draws the jaw
     * (4 and 12) in; negative amounts do the opposite.
     */
    public void slimFace(long rgb, float chin, float width) {
        FaceWarp.feature(rgb, 8, 8, 0, 16, 0.35f, 0.43f, 1, 1, 0, 0, chin * 0.05f);
        FaceWarp.feature(rgb, 4, 4, 0, 16, 0.2f, 2, 1, 1, 0, width * 0.08f, 0);
        FaceWarp.feature(rgb, 12, 12, 0, 16, 0.2f, 2, 1, 1, 0, -width * 0.08f, 0);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Colour, texture and retouch calls.

    // Left by prepareSmooth, detectSkinMask / setSkinMask and analyzeTeeth for the calls after them.
    private Mat smoothed;
    private Mat skinMask;
    private Mat teethMask;

    /** Paints the lips (48-59 less the mouth opening 60-67), their edge feathered by radius, at intensity. */
    public void applyLipColor(long rgb, byte[] colour, float radius, float intensity, boolean warp) {
        applyLipColorToFaces(rgb, colour, radius, intensity, warp, null, 0);
    }

    // warp (the Gloss tab) gives the coloured lips a gloss: a white shine where the picture's lips are lighter than
    // their mean, the more the lighter; without it (Matte) they get the colour alone.
    public void applyLipColorToFaces(long rgb, byte[] colour, float radius, float intensity, boolean warp,
                                     FaceInfo[] faces, int count) {
        Mat image = MakeupPixels.wrap(rgb);
        Mat paint = MakeupPixels.fill(image, MakeupPixels.colour(colour));
        Mat light = new Mat();
        Imgproc.cvtColor(image, light, Imgproc.COLOR_RGB2GRAY);
        for (FaceInfo face : MakeupPixels.faces(faces, count)) {
            PointF[] points = face.shape.points;
            Mat mask = MakeupPixels.polygon(image.size(), points, 48, 59);
            Mat opening = MakeupPixels.polygon(image.size(), points, 60, 67);
            Core.subtract(mask, opening, mask);
            org.opencv.core.Scalar mean = Core.mean(light, mask);
            MakeupPixels.feather(mask, radius * MakeupPixels.distance(points[48], points[54]) / 10);
            MakeupPixels.blend(image, paint, mask, intensity / 255.0);
            if (warp) {
                Mat shine = new Mat();
                Core.subtract(light, mean, shine);
                Core.multiply(shine, mask, shine, 1 / 255.0);
                Mat white = MakeupPixels.fill(image, new org.opencv.core.Scalar(255, 255, 255));
                MakeupPixels.blend(image, white, shine, intensity / 255.0);
                shine.release();
                white.release();
            }
            mask.release();
            opening.release();
        }
        paint.release();
        light.release();
    }

    /**
     * Iris colour: the iris texture (RGBA) under its mask, sized to the eye (scale 1 = half the eye's width across),
     * laid at each pupil (68, 69) inside the eye's opening, tinted by colour, at blend.
     */
    public void applyEyeColor(long rgb, long iris, long irisMask, byte[] colour, float scale, float blend) {
        applyEyeColorToFaces(rgb, iris, irisMask, colour, scale, blend, null, 0);
    }

    public void applyEyeColorToFaces(long rgb, long iris, long irisMask, byte[] colour, float scale, float blend,
                                     FaceInfo[] faces, int count) {
        Mat image = MakeupPixels.wrap(rgb);
        Mat texture = new Mat();
        Imgproc.cvtColor(MakeupPixels.wrap(iris), texture, Imgproc.COLOR_RGBA2RGB);
        Core.multiply(texture, MakeupPixels.colour(colour), texture, 1 / 255.0);
        Mat shape = MakeupPixels.wrap(irisMask);
        for (FaceInfo face : MakeupPixels.faces(faces, count)) {
            PointF[] points = face.shape.points;
            for (int eye = 0; eye < 2; eye++) {
                int first = 36 + 6 * eye;
                double radius = scale * MakeupPixels.distance(points[first], points[first + 3]) / 4;
                FaceInfo.IntPoint pupil = face.shape.pixelPoints[eye];
                Mat m = new Mat(2, 3, CvType.CV_64F);
                double s = 2 * radius / texture.cols();
                m.put(0, 0, s, 0, pupil.x - radius, 0, s, pupil.y - radius);
                Mat over = MakeupPixels.warp(texture, m, image.size());
                Mat alpha = MakeupPixels.warp(shape, m, image.size());
                Mat opening = MakeupPixels.polygon(image.size(), points, first, first + 5);
                Core.min(alpha, opening, alpha);
                MakeupPixels.blend(image, over, alpha, blend / 255.0);
                over.release();
                alpha.release();
                opening.release();
            }
        }
        texture.release();
    }

    /** Eye brighten: the eyes' openings (36-41, 42-47) lighter, at strength. */
    public void applyEyeBrighten(long rgb, float strength) {
        Mat image = MakeupPixels.wrap(rgb);
        Mat light = new Mat();
        image.convertTo(light, -1, 1.25, 12);
        for (FaceInfo face : MakeupPixels.faces(null, 0)) {
            PointF[] points = face.shape.points;
            for (int first = 36; first < 48; first += 6) {
                Mat mask = MakeupPixels.polygon(image.size(), points, first, first + 5);
                MakeupPixels.feather(mask, MakeupPixels.distance(points[first], points[first + 3]) / 12);
                MakeupPixels.blend(image, light, mask, strength / 255.0);
                mask.release();
            }
        }
        light.release();
    }

    /** Eye bags: the band under each eye smoothed and lightened, at strength. */
    public void applyEyeBagFilter(long rgb, float strength) {
        Mat image = MakeupPixels.wrap(rgb);
        for (FaceInfo face : MakeupPixels.faces(null, 0)) {
            PointF[] points = face.shape.points;
            for (int first = 36; first < 48; first += 6) {
                double width = MakeupPixels.distance(points[first], points[first + 3]);
                org.opencv.core.Point centre = MakeupPixels.centre(points, first, first + 5);
                centre.y += width * 0.5;
                Mat mask = Mat.zeros(image.size(), CvType.CV_8UC1);
                Imgproc.ellipse(mask, centre, new Size(width * 0.55, width * 0.22), 0, 0, 360,
                        new org.opencv.core.Scalar(255), -1);
                MakeupPixels.feather(mask, width / 8);
                Mat even = new Mat();
                Imgproc.GaussianBlur(image, even, new Size(0, 0), width / 4);
                even.convertTo(even, -1, 1.08, 4);
                MakeupPixels.blend(image, even, mask, strength / 255.0);
                mask.release();
                even.release();
            }
        }
    }

    /**
     * Eyebrow: the template's colour plane, within its mask plane, placed by its three anchors (leftCheek onto 17, the
     * outer end of the first brow, leftBrow onto 19, its top, rightCheek onto 26, the outer end of the second brow),
     * painted in colour at intensity × blend.
     */
    public void applyEyeBrow(long rgb, long colourAlpha, long maskAlpha, BrowAnchors anchors, byte[] colour,
                             float intensity, float blend) {
        Mat image = MakeupPixels.wrap(rgb);
        Mat paint = MakeupPixels.fill(image, MakeupPixels.colour(colour));
        for (FaceInfo face : MakeupPixels.faces(null, 0)) {
            PointF[] points = face.shape.points;
            Mat m = MakeupPixels.affine(
                    new org.opencv.core.Point[]{point(anchors.leftCheek), point(anchors.leftBrow),
                            point(anchors.rightCheek)},
                    new org.opencv.core.Point[]{MakeupPixels.point(points[17]), MakeupPixels.point(points[19]),
                            MakeupPixels.point(points[26])});
            Mat alpha = MakeupPixels.warp(MakeupPixels.wrap(colourAlpha), m, image.size());
            Mat mask = MakeupPixels.warp(MakeupPixels.wrap(maskAlpha), m, image.size());
            Core.multiply(alpha, mask, alpha, 1 / 255.0);
            MakeupPixels.blend(image, paint, alpha, intensity * blend / 255.0);
            alpha.release();
            mask.release();
        }
        paint.release();
    }

    /** Double eyelid: see layers. */
    public void applyEyeDoubleLid(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength) {
        layers(rgb, layers, layerCount, colour, strength, null, 0);
    }

    public void applyEyeDoubleLidToFaces(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength,
                                         FaceInfo[] faces, int count) {
        layers(rgb, layers, layerCount, colour, strength, faces, count);
    }

    public void applyEyeLash(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength) {
        layers(rgb, layers, layerCount, colour, strength, null, 0);
    }

    public void applyEyeLashWithFaces(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength,
                                      FaceInfo[] faces, int count) {
        layers(rgb, layers, layerCount, colour, strength, faces, count);
    }

    public void applyEyeLiner(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength) {
        layers(rgb, layers, layerCount, colour, strength, null, 0);
    }

    public void applyEyeLinerWithFaces(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength,
                                       FaceInfo[] faces, int count) {
        layers(rgb, layers, layerCount, colour, strength, faces, count);
    }

    public void applyEyeShadow(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength) {
        layers(rgb, layers, layerCount, colour, strength, null, 0);
    }

    public void applyEyeShadowToFaces(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength,
                                      FaceInfo[] faces, int count) {
        layers(rgb, layers, layerCount, colour, strength, faces, count);
    }

    /**
     * Eye makeup from template layers: each layer's alpha turned, scaled and moved so that its rightEye and leftEye
     * anchors fall on the centres of the eyes 36-41 and 42-47, painted in colour at strength.
     */
    private void layers(long rgb, MaskLayer[] layers, int layerCount, byte[] colour, float strength, FaceInfo[] faces,
                        int count) {
        Mat image = MakeupPixels.wrap(rgb);
        Mat paint = MakeupPixels.fill(image, MakeupPixels.colour(colour));
        for (FaceInfo face : MakeupPixels.faces(faces, count)) {
            PointF[] points = face.shape.points;
            for (int i = 0; i < Math.min(layerCount, layers.length); i++) {
                MaskLayer layer = layers[i];
                Mat m = MakeupPixels.similarity(point(layer.rightEye), point(layer.leftEye),
                        MakeupPixels.centre(points, 36, 41), MakeupPixels.centre(points, 42, 47));
                if (layer.alphaAddr == 0 || m == null) {
                    continue;
                }
                Mat alpha = MakeupPixels.warp(MakeupPixels.wrap(layer.alphaAddr), m, image.size());
                MakeupPixels.blend(image, paint, alpha, strength / 255.0);
                alpha.release();
            }
        }
        paint.release();
    }

    /** Skin: 255 where the picture has a skin colour, into mask (8-bit, the picture's size); kept for applySkinColor. */
    public void detectSkinMask(long rgb, long mask, float intensity) {
        setSkinMask(0);
        skinMask = MakeupPixels.skin(MakeupPixels.wrap(rgb));
        skinMask.copyTo(MakeupPixels.wrap(mask));
    }

    /** Foundation: the skin mask, its edge feathered by radius, painted in colour at intensity. */
    public void applySkinColor(long rgb, byte[] colour, float radius, float intensity) {
        Mat image = MakeupPixels.wrap(rgb);
        if (skinMask == null || !skinMask.size().equals(image.size())) {
            return;
        }
        Mat mask = skinMask.clone();
        MakeupPixels.feather(mask, radius * Math.min(image.rows(), image.cols()) / 50);
        Mat paint = MakeupPixels.fill(image, MakeupPixels.colour(colour));
        MakeupPixels.blend(image, paint, mask, intensity / 255.0);
        mask.release();
        paint.release();
    }

    /** The skin mask the next applySkinColorMasked uses (a copy of the 8-bit mask given; 0 forgets it). */
    public void setSkinMask(long mask) {
        if (skinMask != null) {
            skinMask.release();
        }
        skinMask = mask == 0 ? null : MakeupPixels.wrap(mask).clone();
    }

    public void applySkinColorMasked(long rgb, byte[] colour, float radius, float intensity) {
        applySkinColor(rgb, colour, radius, intensity);
    }

    /** Keeps a smoothed copy of the picture for applySmooth. */
    public void prepareSmooth(long rgb) {
        if (smoothed != null) {
            smoothed.release();
        }
        smoothed = MakeupPixels.smooth(MakeupPixels.wrap(rgb));
    }

    /** Skin smoothing: the skin of the picture prepareSmooth was given, smoothed at strength. */
    public void applySmooth(long rgb, float strength) {
        Mat image = MakeupPixels.wrap(rgb);
        if (smoothed == null || !smoothed.size().equals(image.size())) {
            prepareSmooth(rgb);
        }
        Mat mask = MakeupPixels.skin(image);
        MakeupPixels.feather(mask, 2);
        MakeupPixels.blend(image, smoothed, mask, strength / 255.0);
        mask.release();
    }

    /** Nothing to keep: applyDetails works on the picture it gets. */
    public void prepareDetails(long rgb) {
    }

    /** Details: the whole picture sharpened at strength. */
    public void applyDetails(long rgb, float strength) {
        MakeupPixels.sharpen(MakeupPixels.wrap(rgb), 2 * strength);
    }

    /** Teeth: the mouth opening (60-67) of the selected face, kept for whitenTeeth. */
    public void analyzeTeeth(long smoothRgb, long rgb) {
        if (teethMask != null) {
            teethMask.release();
            teethMask = null;
        }
        Mat image = MakeupPixels.wrap(rgb);
        for (FaceInfo face : MakeupPixels.faces(null, 0)) {
            teethMask = MakeupPixels.polygon(image.size(), face.shape.points, 60, 67);
            MakeupPixels.feather(teethMask, 1);
        }
    }

    /** Whitens the teeth analyzeTeeth found, at strength. */
    public void whitenTeeth(long rgb, float strength) {
        Mat image = MakeupPixels.wrap(rgb);
        if (teethMask == null || !teethMask.size().equals(image.size())) {
            return;
        }
        Mat white = MakeupPixels.whiten(image);
        MakeupPixels.blend(image, white, teethMask, strength / 255.0);
        white.release();
    }

    /** One-tap beautify: prepares the smoothing and the teeth of the picture. */
    public void initMagic(long rgb, long rgbClone) {
        prepareSmooth(rgbClone);
        analyzeTeeth(rgb, rgbClone);
    }

    /** A tool's new picture: prepares the details and forgets the kept reshape amounts. */
    public void initImage(long rgb) {
        prepareDetails(rgb);
        Arrays.fill(eye, 0);
        Arrays.fill(brow, 0);
        Arrays.fill(lips, 0);
        Arrays.fill(nose, 0);
    }

    /**
     * Runs the steps switched on, in the order of the labels (R.array.magicFilterLabels): smooth, teeth, eye brighten,
     * eye bag, slim, eye scale, sharpen; each at strength.
     */
    public void applyMagic(long rgb, boolean[] steps, float strength) {
        if (steps[0]) {
            applySmooth(rgb, strength);
        }
        if (steps[1]) {
            whitenTeeth(rgb, strength);
        }
        if (steps[2]) {
            applyEyeBrighten(rgb, strength);
        }
        if (steps[3]) {
            applyEyeBagFilter(rgb, strength);
        }
        if (steps[4]) {
            slimFace(rgb, strength, strength);
        }
        if (steps[5]) {
            enlargeEyes(rgb, strength);
        }
        if (steps[6]) {
            applyDetails(rgb, strength);
        }
    }

    private static org.opencv.core.Point point(Point p) {
        return new org.opencv.core.Point(p.x, p.y);
    }
}
