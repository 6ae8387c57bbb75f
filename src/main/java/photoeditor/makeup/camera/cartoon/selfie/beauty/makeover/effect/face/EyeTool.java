/*
 * Reshapes eyes through the native engine, keeping one float per EyeMode (size, width, height,
 * tilt and distance) and a current mode. setStrength routes a slider value to the current mode's
 * field, and getStrength reads that field back. setMode and the setters call
 * notifyRectChanged(null), and processRegion clones the source region and calls only the engine
 * function for the current mode, with that mode's value. setSource must run first: it registers
 * the picture with the engine and sets the mode to EYE_SIZE, and getStrength and processRegion
 * switch on eyeMode, which throws NullPointerException while the mode is null.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import java.security.InvalidParameterException;

import lib.log.Logger;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.StrengthControl;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

/**
 * Eye reshaping tool. It keeps one value per EyeMode and passes the current mode's value to the
 * engine, which keeps the other modes' values in force.
 */
public class EyeTool extends MatImageTool implements StrengthControl {
    private EyeMode eyeMode;
    /**
     * Starts false and is set true by setSource and by a real mode change; while it is false,
     * processRegion hands dst back untouched.
     */
    private boolean needsUpdate;
    Rect bounds;
    /**
     * True only during the engine call in processRegion; the setters and setMode return early
     * while it is set.
     */
    private boolean processing;
    private float eyeSize;
    private float eyeWidth;
    private float eyeHeight;
    private float eyeTilt;
    private float eyeDistance;

    public EyeTool(Context context, FilterToolsBar toolsBar, TextView view) {
        this.needsUpdate = false;
        this.processing = false;
        this.eyeSize = 0;
        this.eyeWidth = 0;
        this.eyeHeight = 0;
        this.eyeTilt = 0;
        this.eyeDistance = 0;
        this.bounds = new Rect();
        overlay = EditorTool.EYE;
        prepare();
    }

    /**
     * Like the other private setters, drops the value entirely if it arrives while the engine is
     * running.
     */
    private void setEyeDistance(float value) {
        if (processing) return;
        eyeDistance = value;
        notifyRectChanged(null);
    }

    private void setEyeHeight(float value) {
        if (processing) return;
        eyeHeight = value;
        notifyRectChanged(null);
    }

    private void setEyeSize(float value) {
        if (processing) return;
        eyeSize = value;
        notifyRectChanged(null);
    }

    private void setEyeTilt(float value) {
        if (processing) return;
        eyeTilt = value;
        notifyRectChanged(null);
    }

    private void setEyeWidth(float value) {
        if (processing) return;
        eyeWidth = value;
        notifyRectChanged(null);
    }

    public void setMode(EyeMode mode) {
        if (processing) return;
        // Reselecting the current mode does nothing, so no redraw is requested.
        if (eyeMode == mode) return;
        eyeMode = mode;
        needsUpdate = true;
        notifyRectChanged(null);
    }

    @Override
    public void setSource(Bitmap sourceBitmap) throws OutOfMemoryError {
        super.setSource(sourceBitmap);
        // The engine keeps the last value of each mode in force until it is told of a new picture.
        SelfixApp.getEngine().initImage(sourceMat.getNativeObjAddr());
        // Only eyeSize and eyeWidth are zeroed for a new picture; height, tilt and distance keep
        // their previous values.
        eyeSize = 0;
        eyeWidth = 0;
        needsUpdate = true;
        eyeMode = EyeMode.EYE_SIZE;
    }

    @Override
    public float getStrength() {
        // Reads back the value of the current mode; before setSource sets a mode, this switch
        // throws because eyeMode is null.
        switch (eyeMode) {
            case EYE_SIZE:
                return eyeSize;
            case EYE_WIDTH:
                return eyeWidth;
            case EYE_HEIGHT:
                return eyeHeight;
            case EYE_TILT:
                return eyeTilt;
            case EYE_DISTANCE:
                return eyeDistance;
            default:
                return 0.0f;
        }
    }

    @Override
    public void prepare() {
        bounds.setEmpty();
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public Bitmap apply(Bitmap dst) {
        if (!dst.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        if (dst.getWidth() != sourceBitmap.getWidth() || dst.getHeight() != sourceBitmap.getHeight() || !dst.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        Bitmap tmp = dst;
        // When resultMat's size differs from dst, a scaled copy is filled and returned in place of
        // dst, so callers must use the returned bitmap.
        if (dst.getWidth() != resultMat.width() || dst.getHeight() != resultMat.height()) {
            tmp = Bitmap.createScaledBitmap(dst, resultMat.width(), resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, tmp);
        return tmp;
    }

    @Override
    public void updateBitmap(Bitmap bitmap) {
    }

    @Override
    public void setStrength(float value) {
        Logger.debug("toolMode eyeMode: %s, value: %s", eyeMode, value);
        // Before any mode is set, slider values are ignored.
        if (eyeMode == null) return;
        switch (eyeMode) {
            case EYE_SIZE:
                setEyeSize(value);
                break;
            case EYE_WIDTH:
                setEyeWidth(value);
                break;
            case EYE_HEIGHT:
                setEyeHeight(value);
                break;
            case EYE_TILT:
                setEyeTilt(value);
                break;
            case EYE_DISTANCE:
                setEyeDistance(value);
                break;
        }
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect region) {
        // Without a pending update, dst is returned as is and not released.
        if (!needsUpdate) return dst;
        // Otherwise the old dst is released and replaced by a clone of src, even if the clone is
        // returned without engine work.
        if (dst != null) dst.release();
        Mat patch = src.clone();

        // Unless FaceEditState is locked, the clone goes back without reshaping.
        if (!FaceEditState.getInstance().isLocked()) return patch;

        if (processing) return patch;
        processing = true;

        // Only the current mode is sent; for example, with EYE_TILT and eyeTilt at 0.3, the engine
        // receives applyEyeTilt(patch, 0.3) and no other call.
        if (!patch.empty())
            switch (eyeMode) {
                case EYE_SIZE:
                    SelfixApp.getEngine().applyEyeSize(patch.getNativeObjAddr(), eyeSize);
                    break;
                case EYE_WIDTH:
                    SelfixApp.getEngine().applyEyeWidth(patch.getNativeObjAddr(), eyeWidth);
                    break;
                case EYE_HEIGHT:
                    SelfixApp.getEngine().applyEyeHeight(patch.getNativeObjAddr(), eyeHeight);
                    break;
                case EYE_TILT:
                    SelfixApp.getEngine().applyEyeTilt(patch.getNativeObjAddr(), eyeTilt);
                    break;
                case EYE_DISTANCE:
                    SelfixApp.getEngine().applyEyeDistance(patch.getNativeObjAddr(), eyeDistance);
                    break;
            }
        processing = false;
        return patch;
    }

    @Override
    public Bitmap exportRegion(Rect region) {
        return null;
    }

    @Override
    public void setPreviewMode(boolean previewMode) {
    }

    /**
     * The order of the constants matches the switch cases in getStrength, setStrength and
     * processRegion; each of those switches needs a case for any new constant.
     */
    public enum EyeMode {
        EYE_SIZE, EYE_WIDTH, EYE_HEIGHT, EYE_TILT, EYE_DISTANCE,
    }
}
