// Stand-in for the makeup engine's natives: for now only the data they read (a later issue brings the engine's calls).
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
}
