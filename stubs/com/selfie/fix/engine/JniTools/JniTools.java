// Stand-in for the engine's native picture tools, working on the 8-bit picture at a native Mat address in place.
package com.selfie.fix.engine.JniTools;

import com.selfix.FaceWarp;

public class JniTools {

    /** Enlarges the disc of the given radius around (x, y), by a quarter at its centre. */
    public static void eyeScaleTool(long rgb, int radius, int x, int y) {
        FaceWarp.bulge(rgb, x, y, radius, 1.25f);
    }

    /** Pushes the pixels within radius of (x, y) by (dx, dy), fading to none at the edge. */
    public static void reshapeTool(long rgb, int radius, int dx, int dy, int x, int y) {
        FaceWarp.push(rgb, x, y, radius, dx, dy);
    }
}
