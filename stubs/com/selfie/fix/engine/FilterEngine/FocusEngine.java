// Stand-in for the native engine's FocusEngine: a clone stamp on an RGB byte picture (3 bytes a pixel, row by row).
package com.selfie.fix.engine.FilterEngine;

public class FocusEngine {

    private byte[] image;
    private int width;
    private int height;

    public void init() {
    }

    /** The picture the clone stamp copies from. */
    public void setImage(byte[] rgb, int width, int height) {
        this.image = rgb;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the circle of radius around (srcX, srcY) of the picture set onto the circle around (dstX, dstY) of rgb
     * (a picture of the same size); with feather its outer part fades into what rgb had.
     */
    public void cloneRegion(byte[] rgb, int srcX, int srcY, int dstX, int dstY, int radius, boolean feather) {
        for (int y = dstY - radius; y <= dstY + radius; y++) {
            for (int x = dstX - radius; x <= dstX + radius; x++) {
                double d = Math.hypot(x - dstX, y - dstY);
                int fromX = x - dstX + srcX, fromY = y - dstY + srcY;
                if (d > radius || x < 0 || y < 0 || x >= width || y >= height
                        || fromX < 0 || fromY < 0 || fromX >= width || fromY >= height) {
                    continue;
                }
                double a = feather ? Math.min(1, (radius - d) / (radius * 0.3)) : 1;
                int to = (y * width + x) * 3, from = (fromY * width + fromX) * 3;
                for (int c = 0; c < 3; c++) {
                    rgb[to + c] = (byte) Math.round((rgb[to + c] & 0xFF) * (1 - a) + (image[from + c] & 0xFF) * a);
                }
            }
        }
    }
}
