// Stand-in for the makeup engine's natives: the data they read and the calls that work on the picture.
package com.selfix;

import android.graphics.Point;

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
    public static class a_2 {
        public Point a = new Point();
        public Point b = new Point();
        public Point c = new Point();
    }

    // Reshape calls (FaceWarp does the pixel work). The amounts are signed: a negative one shrinks, lowers or
    // narrows, 0 leaves the picture as it was.

    /** Enlarges both eyes by strength (0 to 1). */
    public void enlargeEyes(long rgb, float strength) {
        eyes(rgb, 1 + strength / 2, 1 + strength / 2, 0, 0);
    }

    public void applyEyeSize(long rgb, float amount) {
        eyes(rgb, 1 + amount * 0.3f, 1 + amount * 0.3f, 0, 0);
    }

    public void applyEyeWidth(long rgb, float amount) {
        eyes(rgb, 1 + amount * 0.3f, 1, 0, 0);
    }

    public void applyEyeHeight(long rgb, float amount) {
        eyes(rgb, 1, 1 + amount * 0.3f, 0, 0);
    }

    /** Turns the eyes, their outer corners up for a positive amount. */
    public void applyEyeTilt(long rgb, float amount) {
        eyes(rgb, 1, 1, amount * 0.25f, 0);
    }

    /** Moves the eyes apart for a positive amount, together for a negative one. */
    public void applyEyeDistance(long rgb, float amount) {
        eyes(rgb, 1, 1, 0, amount * 0.15f);
    }

    // Eyes 36-41 (outer corner 36 on the picture's left) and 42-47, sized by their corners.
    private static void eyes(long rgb, float along, float across, float turn, float apart) {
        FaceWarp.feature(rgb, 36, 41, 36, 39, 1, 1, along, across, turn, -apart, 0);
        FaceWarp.feature(rgb, 42, 47, 42, 45, 1, 1, along, across, -turn, apart, 0);
    }

    public void applyEyebrowThickness(long rgb, float amount) {
        brows(rgb, 17, 21, 22, 26, 0.75f, 1 + amount * 0.4f, 0, 0);
    }

    /** Lifts the outer ends of the eyebrows. */
    public void applyEyebrowLift(long rgb, float amount) {
        brows(rgb, 17, 17, 26, 26, 0.6f, 1, 0, amount * 0.2f);
    }

    /** Arches the eyebrows: their highest points go up. */
    public void applyEyebrowShape(long rgb, float amount) {
        brows(rgb, 19, 19, 24, 24, 0.5f, 1, 0, amount * 0.15f);
    }

    /** Turns the eyebrows, their outer ends up for a positive amount. */
    public void applyEyebrowTilt(long rgb, float amount) {
        brows(rgb, 17, 21, 22, 26, 0.8f, 1, amount * 0.25f, 0);
    }

    /** Raises the whole eyebrows. */
    public void applyEyebrowRaise(long rgb, float amount) {
        brows(rgb, 17, 21, 22, 26, 0.8f, 1, 0, amount * 0.15f);
    }

    // Eyebrows 17-21 (outer end 17 on the picture's left) and 22-26, sized by their ends.
    private static void brows(long rgb, int from, int to, int from2, int to2, float radius, float across, float turn,
                              float up) {
        FaceWarp.feature(rgb, from, to, 17, 21, radius, 0.4f / radius, 1, across, turn, 0, up);
        FaceWarp.feature(rgb, from2, to2, 22, 26, radius, 0.4f / radius, 1, across, -turn, 0, up);
    }

    public void applyLipsSize(long rgb, float amount) {
        FaceWarp.feature(rgb, 48, 59, 48, 54, 0.8f, 0.6f, 1 + amount * 0.3f, 1 + amount * 0.3f, 0, 0, 0);
    }

    public void applyLipsHeight(long rgb, float amount) {
        FaceWarp.feature(rgb, 48, 59, 48, 54, 0.8f, 0.6f, 1, 1 + amount * 0.3f, 0, 0, 0);
    }

    public void applyLipsWidth(long rgb, float amount) {
        FaceWarp.feature(rgb, 48, 59, 48, 54, 0.8f, 0.6f, 1 + amount * 0.3f, 1, 0, 0, 0);
    }

    // The nose, sized by its wings 31 and 35: the bridge is 27-30, the tip 30, the lower part 30-35.
    public void applyNoseSize(long rgb, float amount) {
        FaceWarp.feature(rgb, 30, 35, 31, 35, 1.2f, 0.6f, 1 + amount * 0.3f, 1 + amount * 0.3f, 0, 0, 0);
    }

    public void applyNoseWidth(long rgb, float amount) {
        FaceWarp.feature(rgb, 31, 35, 31, 35, 1.2f, 0.6f, 1 + amount * 0.3f, 1, 0, 0, 0);
    }

    /** Narrows the bridge of the nose for a negative amount, widens it for a positive one. */
    public void applyNoseNarrow(long rgb, float amount) {
        FaceWarp.feature(rgb, 27, 30, 31, 35, 1, 1.5f, 1 + amount * 0.3f, 1, 0, 0, 0);
    }

    public void applyNoseLift(long rgb, float amount) {
        FaceWarp.feature(rgb, 31, 35, 31, 35, 1.2f, 0.6f, 1, 1, 0, 0, amount * 0.2f);
    }

    public void applyNoseTip(long rgb, float amount) {
        FaceWarp.feature(rgb, 30, 30, 31, 35, 0.6f, 1, 1 + amount * 0.3f, 1 + amount * 0.3f, 0, 0, 0);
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
}
