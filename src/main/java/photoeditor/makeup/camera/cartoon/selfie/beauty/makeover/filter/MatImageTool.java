/*
 * Implements the image tool on OpenCV matrices. setSource turns the bitmap into an RGB source
 * matrix and makes a working copy of it as the result. applyInRect has the subclass's
 * processRegion write a clamped region into that result, then copies the result back into a
 * bitmap. exportRegion turns the result, either whole or a sub-rectangle, into a new ARGB_8888
 * bitmap. setSource must run before applyInRect, and recycle releases both matrices, so setSource
 * is needed again after it.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public abstract class MatImageTool extends ImageTool {

    protected Mat sourceMat = null;
    protected Mat resultMat = null;
    protected Bitmap sourceBitmap  = null;

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        // A null bitmap leaves the previous source and result matrices untouched.
        if (bitmap == null) return;


        sourceBitmap = bitmap;
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();


        // Mat takes rows before columns, so a 1080 by 1920 bitmap gives 1920 rows of 1080
        // four-channel pixels.
        Mat src = new Mat(h, w, org.opencv.core.CvType.CV_8UC4);

        // Pixels are read from mutable and immutable bitmaps alike.
        try {
            Utils.bitmapToMat(sourceBitmap, src, false);
        } catch (RuntimeException e) {
            Timber.e(e);
            src.release();
            return;
        }

        // A tool given a new source frees the previous one's matrices.
        if (sourceMat != null) sourceMat.release();
        if (resultMat != null) resultMat.release();
        sourceMat = new Mat();
        // Dropping alpha leaves a three-channel source. The result starts as an independent clone
        // of it, so writes to the result leave the source unchanged.
        Imgproc.cvtColor(src, sourceMat, Imgproc.COLOR_RGBA2RGB);

        src.release();

        resultMat = sourceMat.clone();
    }

    @Override
    public void updateBitmap(Bitmap bitmap) {
        // Overwrites the result matrix with the bitmap's pixels, so a later export reads them.
        Utils.bitmapToMat(bitmap, resultMat, false);
    }

    /**
     * Receives the source, the current result and the clamped region, and returns the matrix that
     * becomes the new result.
     */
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
        // sourceMat.width(), and the bottom by sourceMat.height().
        org.opencv.core.Rect rectangle = new org.opencv.core.Rect(
                new Point(Math.max(rect.left, 0), Math.max(rect.top, 0)),
                new Point(Math.min(rect.right, sourceMat.width()), Math.min(rect.bottom, sourceMat.height())));

        // The returned matrix replaces the result. A null return skips the copy below, and the
        // bitmap comes back unchanged.
        resultMat = processRegion(sourceMat, resultMat, rectangle);

        try {
            if (bitmap.isMutable() && resultMat != null) {
                if (bitmap.getWidth() != resultMat.cols() || bitmap.getHeight() != resultMat.rows()) {
                    // When the sizes differ, a new bitmap is created at the result's size, and
                    // that bitmap, not the caller's, is filled and returned.
                    bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.cols(), resultMat.rows(), false);
                }

                Utils.matToBitmap(resultMat, bitmap);
            }
        } catch (Exception e) {
            // Copy failures are handed to Timber.e, and the bitmap is still returned.
            Timber.e(e);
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
            // Only the first call while pending is set does an export. The flag is cleared before
            // anything else, so later calls return null, and so does a call that finds no result
            // matrix.
            if (pending) {
                pending = false;

                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (resultMat == null) return null;

                if (rect == null) {

                    Bitmap bmp = Bitmap.createBitmap(resultMat.width(), resultMat.height(), config);
                    if (bmp != null)
                        Utils.matToBitmap(resultMat, bmp);
                    return bmp;
                }

                // The rectangle's left, top, width and height select a view into the result. For
                // example, left 10, top 20, right 110 and bottom 70 give a 100 by 50 bitmap.
                Mat submat = resultMat.submat(new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height()));
                Bitmap bmp = Bitmap.createBitmap(submat.width(), submat.height(), config);
                if (bmp != null)
                    Utils.matToBitmap(submat, bmp);
                return bmp;
            }
        } catch (OutOfMemoryError | NullPointerException e) {
            Timber.e(e);
            System.gc();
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
        Timber.w("Recycle");
        // Once the matrices are released and nulled, applyInRect throws IllegalStateException
        // until setSource is called again.
        if (sourceMat != null) {
            sourceMat.release();
            sourceMat = null;
        }
        if (resultMat != null) {
            resultMat.release();
            resultMat = null;
        }

        sourceBitmap = null;
    }
}
