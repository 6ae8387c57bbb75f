/*
 * Runs the engine's native eye-bag filter at a chosen strength on a copy of the source mat. apply
 * copies the base class's resultMat into a mutable bitmap of matching size and config.
 * processRegion does nothing until setSource or setStrength sets needsRender. After that, each
 * call returns a fresh copy, filtered only while FaceEditState is locked and no call is already in
 * progress. The rendering flag shuts out strength changes while the native call runs. getBounds
 * always returns the same empty rectangle.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

public class EyeBagFilterTool
        extends MatImageTool {
    /**
     * Passed as-is to the native filter; 0.85 until setStrength changes it.
     */
    public float strength = 0.85f;
    private boolean needsRender;
    /**
     * True only while the native filter call runs inside processRegion.
     */
    private boolean rendering; 

    Rect emptyBounds = new Rect();

    public void setStrength(float strength) {
        // Changes during a native call are dropped, not queued.
        if (rendering) return;
        this.strength = strength;
        needsRender = true;
        notifyRectChanged(null);
    }

    public EyeBagFilterTool(Context context, FilterToolsBar tools) {
        needsRender = false;
        rendering = false;

        overlay = EditorTool.EYE_BAG;
        prepare();
    }

    @Override
    public void setPreviewMode(boolean preview) {
        
    }

    @Override
    public void updateBitmap(Bitmap newSource) {
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        super.setSource(source);
        needsRender = true;
        // Base-class zoom depends on the first shared flag: 0.1 when it is set, 0.85 otherwise.
        zoom = FaceEditState.getInstance().flags[0] ? 0.1f : 0.85f;
    }


    @Override
    public Rect getBounds() {
        return emptyBounds;
    }

    @Override
    public void prepare() {
        emptyBounds.setEmpty();
    }

    @Override
    public Bitmap apply(Bitmap destination) {
        // Preconditions: the target is mutable, the tool has a source, and width, height and
        // config all match the source bitmap.
        if (!destination.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (destination.getWidth() != sourceBitmap.getWidth()
                || destination.getHeight() != sourceBitmap.getHeight()
                || !destination.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        // If resultMat differs in size from the source, a scaled copy replaces the argument, and
        // that copy is what gets returned.
        if (destination.getWidth() != resultMat.width()
                || destination.getHeight() != resultMat.height()) {
            // scale the destination to the size of the result
            destination = Bitmap.createScaledBitmap(destination,
                    resultMat.width(),
                    resultMat.height(),
                    false);
        }

        Utils.matToBitmap(resultMat, destination);
        return destination;
    }

    @Override
    public Mat processRegion(Mat sourceRgba, Mat dest, org.opencv.core.Rect roi) {
        if (!needsRender){
            return dest;
        }
        if (dest != null) {
            // The incoming dest is released, and the caller gets the new mat returned below in its
            // place.
            dest.release();
        }
        Mat src = sourceRgba.clone();
        // The native filter runs only while the shared edit state is locked, and not while a call
        // is already in progress.
        if (FaceEditState.getInstance().isLocked() && !rendering) {
            rendering = true;
            if (!src.empty()) {
                SelfixApp.getEngine().applyEyeBagFilter(src.getNativeObjAddr(), strength);
            }
            rendering = false;
        }

        // Returns the copy even when the filter was skipped, so the caller then gets an unfiltered
        // source.
        return src;
    }

    @Override
    public Bitmap exportRegion(Rect srcRect) {
        // Returns null for any region.
        return null;
    }
}
