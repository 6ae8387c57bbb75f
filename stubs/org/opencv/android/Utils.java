// Stand-in for OpenCV for Android's org.opencv.android.Utils (the Android SDK is not served): copies pixels between a
// Bitmap and an 8-bit Mat in RGBA order. As in OpenCV's own, the Mat's colours are premultiplied by alpha, as a Bitmap
// keeps them, unless unPremultiplyAlpha / premultiplyAlpha say otherwise.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /** Gives mat an 8-bit 4-channel RGBA picture of bmp's size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] argb = new int[width * height];
        // getPixels converts any Bitmap format, so this takes formats that OpenCV's rejects, since
        // OpenCV's allows only ARGB_8888 and RGB_565.
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        // An ARGB int written little-endian gives the bytes B, G, R, A.
        ByteBuffer bgra = ByteBuffer.allocate(argb.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        bgra.asIntBuffer().put(argb);
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, bgra.array());
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2RGBA);
        // getPixels gives the colours unpremultiplied.
        if (!unPremultiplyAlpha) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2mRGBA);
        }
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    /** mat is an 8-bit gray, RGB or RGBA picture of bmp's size; bmp is a mutable Bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        Mat bgra = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_GRAY2BGRA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_RGB2BGRA);
        } else if (premultiplyAlpha) {
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_RGBA2BGRA);
        } else {
            // setPixels takes the colours unpremultiplied.
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_mRGBA2RGBA);
            Imgproc.cvtColor(bgra, bgra, Imgproc.COLOR_RGBA2BGRA);
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        byte[] bytes = new byte[width * height * 4];
        bgra.get(0, 0, bytes);
        bgra.release();
        int[] argb = new int[width * height];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(argb);
        bmp.setPixels(argb, 0, width, 0, 0, width, height);
    }
}
