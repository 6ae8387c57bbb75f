/*
 * Reshapes eyebrows through the native engine, with one float per EyebrowMode (thickness, lift,
 * shape, tilt and raise) and a current mode that selects which value the slider edits. setStrength
 * dispatches to a private setter for the current mode, each of which stores the value and calls
 * notifyRectChanged(null), and getStrength returns the same field. processRegion clones the source
 * region and runs just the engine call for the current mode. setSource must come before the rest:
 * it registers the picture with the engine and picks EYEBROW_THICK, since switching on a null mode
 * in getStrength or processRegion throws NullPointerException.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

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
 * Eyebrow reshaping tool. It keeps one value per EyebrowMode and passes the current mode's value
 * to the engine, which keeps the other modes' values in force.
 */
public class EyebrowTool extends MatImageTool implements StrengthControl {
    private EyebrowMode eyebrowMode;
    /**
     * Raised by setSource and by a change of mode; until then processRegion returns dst without
     * touching it.
     */
    private boolean needsUpdate;
    Rect bounds;
    /**
     * Guards the engine call: while it is true, the setters and setMode ignore their input.
     */
    private boolean processing;
    private float browThickness;
    private float browLift;
    private float browShape;
    private float browTilt;
    /**
     * Like the other four values, starts at 0 and is edited only while its mode is current.
     */
    private float browRaise;

    public EyebrowTool(Context context, FilterToolsBar toolsBar) {
        this.needsUpdate = false;
        this.processing = false;
        this.browThickness = 0;
        this.browLift = 0;
        this.browShape = 0;
        this.browTilt = 0;
        this.browRaise = 0;
        this.bounds = new Rect();
        overlay = EditorTool.EYEBROW_RESHAPE;
        prepare();

    }

    /**
     * Each private setter discards the value, instead of storing it, when it arrives during an
     * engine call.
     */
    private void setBrowLift(float value) {
        if (processing) return;
        browLift = value;
        notifyRectChanged(null);
    }

    private void setBrowRaise(float value) {
        if (processing) return;
        browRaise = value;
        notifyRectChanged(null);
    }

    private void setBrowShape(float value) {
        if (processing) return;
        browShape = value;
        notifyRectChanged(null);
    }

    private void setBrowThickness(float value) {
        if (processing) return;
        browThickness = value;
        notifyRectChanged(null);
    }

    private void setBrowTilt(float value) {
        if (processing) return;
        browTilt = value;
        notifyRectChanged(null);
    }

    public void setMode(EyebrowMode mode) {
        if (processing) return;
        // A repeated mode is ignored, so no update is flagged and no redraw is requested.
        if ((eyebrowMode == mode)) return;
        eyebrowMode = mode;
        needsUpdate = true;
        notifyRectChanged(null);
    }

    @Override
    public void setSource(Bitmap sourceBitmap) throws OutOfMemoryError {
        super.setSource(sourceBitmap);
        // The engine keeps the last value of each mode in force until it is told of a new picture.
        SelfixApp.getEngine().initImage(sourceMat.getNativeObjAddr());
        // Only browThickness and browLift are reset on a new picture; shape, tilt and raise carry
        // over.
        browThickness = 0;
        browLift = 0;
        needsUpdate = true;
        eyebrowMode = EyebrowMode.EYEBROW_THICK;
    }

    @Override
    public float getStrength() {
        // Returns the field of the current mode, and throws if no mode has been set yet.
        switch (eyebrowMode) {
            case EYEBROW_THICK:
                return browThickness;
            case EYEBROW_LIFT:
                return browLift;
            case EYEBROW_SHAPE:
                return browShape;
            case EYEBROW_TILT:
                return browTilt;
            case EYEBROW_RAISE:
                return browRaise;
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
        // A resultMat of a different size from dst leads to a scaled copy being filled and
        // returned, so the caller must take the returned bitmap rather than dst.
        if (dst.getWidth() != resultMat.width() || dst.getHeight() != resultMat.height()) {
            tmp = Bitmap.createScaledBitmap(dst, resultMat.width(), resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, tmp);
        return tmp;
    }

    @Override public void updateBitmap(Bitmap bitmap) {
    }

    @Override
    public void setStrength(float value) {
        Logger.debug("toolMode eyebrowMode: %s, value: %s", eyebrowMode, value);
        // Values that arrive before a mode exists are dropped.
        if (eyebrowMode == null) return;
        switch (eyebrowMode) {
            case EYEBROW_THICK:
                setBrowThickness(value);
                break;
            case EYEBROW_LIFT:
                setBrowLift(value);
                break;
            case EYEBROW_SHAPE:
                setBrowShape(value);
                break;
            case EYEBROW_TILT:
                setBrowTilt(value);
                break;
            case EYEBROW_RAISE:
                setBrowRaise(value);
                break;
        }
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect region) {
        // With no pending update, dst is returned unreleased, unlike every later path.
        if (!needsUpdate) return dst;
        // From here on the old dst is released and a clone of src is returned on every path.
        if (dst != null) dst.release();
        Mat patch = src.clone();

        // When FaceEditState is not locked, the clone is returned unchanged.
        if (!FaceEditState.getInstance().isLocked()) return patch;

        if (processing) return patch;
        processing = true;

        // Only the current mode is sent; for example, with EYEBROW_RAISE and browRaise at -0.2,
        // the only call is applyEyebrowRaise(patch, -0.2).
        if (!patch.empty())
            switch (eyebrowMode) {
                case EYEBROW_THICK:
                    SelfixApp.getEngine().applyEyebrowThickness(patch.getNativeObjAddr(), browThickness);
                    break;
                case EYEBROW_LIFT:
                    SelfixApp.getEngine().applyEyebrowLift(patch.getNativeObjAddr(), browLift);
                    break;
                case EYEBROW_SHAPE:
                    SelfixApp.getEngine().applyEyebrowShape(patch.getNativeObjAddr(), browShape);
                    break;
                case EYEBROW_TILT:
                    SelfixApp.getEngine().applyEyebrowTilt(patch.getNativeObjAddr(), browTilt);
                    break;
                case EYEBROW_RAISE:
                    SelfixApp.getEngine().applyEyebrowRaise(patch.getNativeObjAddr(), browRaise);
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
     * Each constant needs a matching case in getStrength, setStrength and processRegion; a mode
     * without one yields 0 from getStrength and is skipped by the other two.
     */
    public enum EyebrowMode {
        EYEBROW_THICK, EYEBROW_LIFT, EYEBROW_SHAPE, EYEBROW_TILT, EYEBROW_RAISE,
    }
}
