package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.StrengthControl;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

/**
 * Nose tool with five modes, each keeping its own value. Here "dirty" is the needs-processing
 * flag, and "busy" guards the engine call.
 */
public class NoseTool extends MatImageTool implements StrengthControl {
    Rect bounds = new Rect();
    private boolean dirty = false;
    private boolean busy = false;
    private float nostrilSize = 0.0f;
    private float noseWidth = 0.0f;
    private float narrowValue = 0.0f;
    private float liftValue = 0.0f;
    private float tipValue = 0.0f;
    private NoseMode noseMode = null;

    /**
     * Ignored while busy, so the value cannot change while the engine is using it.
     */
    private void setNoseLift(float lift) {
        if (!busy) {
            liftValue = lift;
            notifyRectChanged(null);
        }
    }

    private void setNoseNarrow(float narrow) {
        if(!busy) {
            this.narrowValue = narrow;
            notifyRectChanged(null);
        }

    }

    private void setNoseSize(float size) {
        if(!busy) {
            nostrilSize = size;
            notifyRectChanged(null);
        }
    }

    private void setNoseTip(float tip) {
        if(!busy) {
            this.tipValue = tip;
            notifyRectChanged(null);
        }
    }

    private void setNoseWidth(float width) {
        if(!busy) {
            noseWidth = width;
            notifyRectChanged(null);
        }

    }

    /**
     * Same mode is a no-op. A change sets dirty so processRegion recomputes for the new mode.
     */
    public void setNoseMode(NoseMode noseMode) {
        if(!busy) {
            if (this.noseMode == noseMode) {
                return;
            }
            this.noseMode = noseMode;
            dirty = true;
            notifyRectChanged(null);
        }
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        // Resets every mode's value, selects NOSE_SIZE and sets dirty, so the first processRegion
        // after a new source runs the engine.
        super.setSource(bitmap);
        // The engine keeps the last value of each mode in force until it is told of a new picture.
        SelfixApp.getEngine().initImage(sourceMat.getNativeObjAddr());
        nostrilSize = 0.0f;
        noseWidth = 0.0f;
        narrowValue = 0.0f;
        liftValue = 0.0f;
        tipValue = 0.0f;
        dirty = true;
        noseMode = NoseMode.NOSE_SIZE;
    }

    @Override
    public float getStrength() {
        // Needs setSource first: noseMode starts null, and switching on null throws
        // NullPointerException.
        switch(noseMode) {
            case NOSE_SIZE:
                return -nostrilSize;
            case NOSE_WIDTH:
                return -noseWidth;
            case NOSE_NARROW:
                return narrowValue;
            case NOSE_LIFT:
                return liftValue;
            case NOSE_TIP:
                return tipValue;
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
    public void updateBitmap(Bitmap b) {
    }

    @Override
    public void setPreviewMode(boolean isPreviewState) {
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
        // On a size mismatch with resultMat's width()/height(), a scaled copy is written and returned
        // instead of dest.
        if (dest.getWidth()!= resultMat.width() || dest.getHeight() != resultMat.height())
        {
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(),resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, dest);
        return dest;
    }

    @Override
    public void setStrength(final float f) {
        Timber.w("toolMode noseMode: %s, value: %s", this.noseMode, f);
        // With no mode chosen yet, the slider value is dropped.
        if(this.noseMode == null) {
            return;
        }
        switch(this.noseMode) {
            case NOSE_SIZE:
                // Size and width store the negated slider value. For example, 0.4 is stored as
                // -0.4, and getStrength negates it back to 0.4 for these modes.
                this.setNoseSize(-f);
                break;
            case NOSE_WIDTH:
                this.setNoseWidth(-f);
                break;
            case NOSE_NARROW:
                this.setNoseNarrow(f);
                break;
            case NOSE_LIFT:
                this.setNoseLift(f);
                break;
            case NOSE_TIP:
                this.setNoseTip(f);
                break;
        }
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect area) {
        // Nothing is recomputed until a mode change or new source sets dirty. Until then the
        // incoming dst is returned as is.
        if(!dirty)
            return dst;
        if(dst!= null) {
            dst.release();
        }
        Mat output = src.clone();
        // The engine runs only while FaceEditState is locked and no engine call is in progress.
        // Otherwise the plain clone of src is returned.
        if(FaceEditState.getInstance().isLocked() && !busy)
        {
            busy = true;
            if(!output.empty()) {
                switch (noseMode) {
                    case NOSE_SIZE:
                        SelfixApp.getEngine().applyNoseSize(output.getNativeObjAddr(), nostrilSize);
                        break;
                    case NOSE_WIDTH:
                        SelfixApp.getEngine().applyNoseWidth(output.getNativeObjAddr(), noseWidth);
                        break;
                    case NOSE_NARROW:
                        SelfixApp.getEngine().applyNoseNarrow(output.getNativeObjAddr(), narrowValue);
                        break;
                    case NOSE_LIFT:
                        SelfixApp.getEngine().applyNoseLift(output.getNativeObjAddr(), liftValue);
                        break;
                    case NOSE_TIP:
                        SelfixApp.getEngine().applyNoseTip(output.getNativeObjAddr(), tipValue);
                        break;
                }
            }
            busy = false;
        }
        return output;
    }

    @Override
    public Bitmap exportRegion(Rect region) {
        return null;
    }

    public NoseTool(Context context, FilterToolsBar host, TextView textView) {
        this.overlay = EditorTool.NOSE;
        prepare();
    }

    public enum NoseMode {
        NOSE_SIZE, NOSE_WIDTH, NOSE_NARROW, NOSE_LIFT, NOSE_TIP
    }
}
