/*
 * One-step face enhancement driven by the native engine. The constructor turns its bitmap into a
 * three-channel Mat, and setSource picks a default strength from the face area ratio, enables all
 * seven steps, and passes that Mat plus a four-channel clone of sourceMat to initMagic before
 * calling initImage. onValueChanged and setSteps change the parameters and request a redraw.
 * processRegion then clones src and, when FaceEditState is locked, runs applyMagic with the step
 * mask and strength.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.FloatValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

public class MagicTool extends MatImageTool implements FloatValueListener {
    /**
     * Three-channel copy of the constructor bitmap, kept only until setSource consumes it.
     */
    private Mat sourceMat3;
    Rect bounds = new Rect();
    /**
     * True only during applyMagic in processRegion; onValueChanged and setSteps ignore input while
     * it is set.
     */
    private boolean applying = false;
    public float strength = 0.0f;
    /**
     * Null until setSource fills it with seven true flags; applyMagic receives it as the step
     * mask.
     */
    public boolean[] enabledSteps;
    public MagicTool(Context context, Bitmap bitmap, FilterToolsBar host) {
        this.overlay = EditorTool.MAGIC;
        prepare();
        // sourceMat3 is built here from the constructor bitmap, not from setSource's bitmap.
        // setSource hands it to initMagic and then to release().
        // Pixels are read from mutable and immutable bitmaps alike.
        Mat bitmapMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, bitmapMat, false);
        sourceMat3 = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
        // drop the alpha channel
        Imgproc.cvtColor(bitmapMat, sourceMat3, 1);
        bitmapMat.release();

    }

    @Override
    public void onValueChanged(final float f) {
        if(!applying) {
            strength = f;
            notifyRectChanged(null);
        }
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);
        strength = 0.65f;
        // Larger faces get stronger defaults, e.g. a ratio of 0.10 misses 0.15 but meets 0.08,
        // giving 0.32; 0.05 gives 0.13. The assignment above is always overwritten.
        if(FaceEditState.getInstance().getFaceAreaRatio() >= 0.15) {
            strength = 0.65f;
        } else if(FaceEditState.getInstance().getFaceAreaRatio() >= 0.08) {
            strength = 0.32f;
        } else {
            strength = 0.13f;
        }
        enabledSteps = new boolean[7];
        for(int i = 0; i < 7; i++) {
            enabledSteps[i] = true;
        }

        Mat magicMat = sourceMat.clone();
        SelfixApp.getEngine().initMagic(sourceMat3.getNativeObjAddr(), magicMat.getNativeObjAddr());
        magicMat.release();
        sourceMat3.release();

        Mat imageMat = sourceMat.clone();
        SelfixApp.getEngine().initImage(imageMat.getNativeObjAddr());
        imageMat.release();
    }

    @Override
    public Rect getBounds() {
        return this.bounds;
    }

    @Override
    public void prepare() {
        bounds.setEmpty();
    }

    /**
     * Arrays whose length is not seven are ignored. Values are copied into the existing array, so
     * the caller's array is not kept. Before setSource the copy is skipped but a redraw is still
     * requested.
     */
    public void setSteps(final boolean[] steps) {
        if(!applying) {
            if (steps.length != 7) {
                return;
            }
            if (enabledSteps != null) {
                System.arraycopy(steps, 0, enabledSteps, 0, steps.length);
            }
            notifyRectChanged(null);
        }
    }

    @Override
    public Bitmap apply(Bitmap dest) {
        if(!dest.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        if (dest.getWidth() != sourceBitmap.getWidth() || dest.getHeight() != sourceBitmap.getHeight() ||
                !dest.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (dest.getWidth()!= resultMat.width() || dest.getHeight() != resultMat.height())
        {
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(),resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, dest);
        return dest;
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect area) {
        // No dirty gate here: every call releases dst and recomputes from a fresh clone of src.
        if(dst!= null) {
            dst.release();
        }
        Mat mat = src.clone();
        // Without the FaceEditState lock, the unmodified clone is returned.
        if(FaceEditState.getInstance().isLocked() && !applying)
        {
            applying = true;
            if(!mat.empty()) {
                SelfixApp.getEngine().applyMagic(mat.getNativeObjAddr(), enabledSteps, this.strength);
            }
            applying = false;
        }
        return mat;
    }

    @Override
    public Bitmap exportRegion(Rect region) {
        return null;
    }

    @Override
    public void updateBitmap(Bitmap b) {

    }

    @Override
    public void setPreviewMode(boolean isPreviewState) {

    }
}
