package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import l.a.a_2;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * resultMat starts as a clone of sourceMat, so processRegion can write into it without touching
 * the source.
 */
public abstract class MatImageTool extends ImageTool {

    protected Mat sourceMat = null;
    protected Mat resultMat = null;
    protected Bitmap sourceBitmap  = null;

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        // A null bitmap leaves every field as it was.
        if (bitmap == null) return;


        // sourceBitmap is replaced before conversion. If conversion fails, sourceMat and resultMat
        // keep their previous values.
        sourceBitmap = bitmap;
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();


        Mat src = new Mat(h, w, org.opencv.core.a_2.d);

        // An immutable bitmap is never copied. sourceMat is then built from the freshly allocated
        // src.
        if (sourceBitmap.isMutable()) {
            try {
                Utils.bitmapToMat(sourceBitmap, src, false);
            } catch (RuntimeException e) {
                a_2.a(e);
                src.h();
                return;
            }
        }

        sourceMat = new Mat();
        Imgproc.a(src, sourceMat, 1);

        src.h();

        // resultMat needs this clone before updateBitmap or applyInRect can write to it.
        resultMat = sourceMat.clone();
    }

    @Override
    public void updateBitmap(Bitmap bitmap) {
        Utils.bitmapToMat(bitmap, resultMat, false);
    }

    public abstract Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect rect);

    @Override
    public Bitmap applyInRect(Bitmap bitmap, Rect rect) {
        if (!bitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (sourceMat == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // The corners are clamped. The left and top go no lower than 0, the right is capped by
        // sourceMat.l(), and the bottom by sourceMat.e().
        org.opencv.core.Rect rectangle = new org.opencv.core.Rect(
                new Point(Math.max(rect.left, 0), Math.max(rect.top, 0)),
                new Point(Math.min(rect.right, sourceMat.l()), Math.min(rect.bottom, sourceMat.e())));

        resultMat = processRegion(sourceMat, resultMat, rectangle);

        try {
            if (bitmap.isMutable() && resultMat != null) {
                if (bitmap.getWidth() != resultMat.a() || bitmap.getHeight() != resultMat.i()) {
                    // After this, the returned bitmap may be a new object rather than the
                    // argument.
                    bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.a(), resultMat.i(), false);
                }

                Utils.matToBitmap(resultMat, bitmap);
            }
        } catch (Exception e) {
            // Copy failures are handed to a_2.a, and the bitmap is still returned.
            a_2.a(e);
        }
        return bitmap;
    }

    @Override
    public void setQuality(int quality) {
        //no-op
    }

    @Override
    public Bitmap exportRegion(Rect rect) {
        try {
            // This is a one-shot export. pending is cleared even when resultMat is null, so later
            // calls return null.
            if (pending) {
                pending = false;

                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (resultMat == null) return null;

                if (rect == null) {

                    Bitmap bmp = Bitmap.createBitmap(resultMat.l(), resultMat.e(), config);
                    if (bmp != null)
                        Utils.matToBitmap(resultMat, bmp);
                    return bmp;
                }

                // Android's left/top/right/bottom become OpenCV's x/y/width/height. For example,
                // 10,20,110,70 becomes 10,20,100,50. The rect is not clamped here.
                Mat submat = resultMat.submat(new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height()));
                Bitmap bmp = Bitmap.createBitmap(submat.l(), submat.e(), config);
                if (bmp != null)
                    Utils.matToBitmap(submat, bmp);
                return bmp;
            }
        } catch (OutOfMemoryError | NullPointerException e) {
            a_2.a(e);
            System.gc();
            // Memory errors and null pointers both surface to the caller as IllegalStateException.
            throw new IllegalStateException("Cannot save image, not enough memory.");
        }
        return null;
    }

    @Override
    public void setPreviewMode(boolean previewMode) {
        //no-op
    }

    @Override
    public void recycle() {
        super.recycle();
        a_2.c("Recycle");
        // The null checks and nulling make a repeated recycle harmless.
        if (sourceMat != null) {
            sourceMat.h();
            sourceMat = null;
        }
        if (resultMat != null) {
            resultMat.h();
            resultMat = null;
        }

        sourceBitmap = null;
    }
}
