/*
 * Lip reshaping for one picture at a time. setSource registers the source Mat with the native
 * engine, zeroes the three per-mode values, selects LIPS_SIZE and marks the tool dirty.
 * setStrength routes slider values to the current mode's setter, and each setter calls
 * notifyRectChanged(null) to ask for a redraw. processRegion then clones src and has the engine
 * apply only the current mode's value. apply copies resultMat into a caller bitmap, and the
 * applying flag keeps values and mode frozen while the engine runs.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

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
 * Lips reshaping tool with three modes. Each mode keeps its own value, the slider edits only the
 * current mode's value, and processRegion passes that one to the engine, which keeps the other modes'
 * values in force.
 */
public class LipsTool extends MatImageTool implements StrengthControl {
    /**
     * Cleared by prepare and returned by getBounds; nothing else in this class writes it.
     */
    Rect bounds = new Rect();
    /**
     * Null until setSource or setLipsMode. setStrength returns early on null, but getStrength and
     * processRegion switch on it directly, so they need it set first.
     */
    private LipsMode lipsMode;
    /**
     * While false, processRegion hands back the incoming dst untouched; setLipsMode (on a real
     * change) and setSource set it.
     */
    private boolean dirty = false;
    /**
     * True only during the engine call in processRegion; every setter drops its input while it is
     * set.
     */
    private boolean applying = false;
    private float sizeValue = 0.0f;
    private float heightValue = 0.0f;
    private float widthValue = 0.0f;

    /**
     * Stores the height value and requests a redraw, unless an engine call is running, in which
     * case the value is lost rather than queued.
     */
    private void setLipsHeight(final float f) {
        if(!applying) {
            heightValue = f;
            notifyRectChanged(null);
        }
    }

    private void setLipsSize(final float f) {
        if(!applying) {
            sizeValue = f;
            notifyRectChanged(null);
        }
    }

    private void setLipsWidth(final float f) {
        if(!applying) {
            widthValue = f;
            notifyRectChanged(null);
        }
    }

    /**
     * Re-selecting the current mode does nothing; only an actual change marks the tool dirty and
     * requests a redraw.
     */
    public void setLipsMode(final LipsMode LipsMode) {
        if(!applying) {
            if (lipsMode != LipsMode) {
                lipsMode = LipsMode;
                dirty = true;
                notifyRectChanged(null);
            }
        }
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);
        // The engine keeps the last value of each mode in force until it is told of a new picture.
        SelfixApp.getEngine().initImage(sourceMat.getNativeObjAddr());
        sizeValue = 0.0f;
        heightValue = 0.0f;
        widthValue = 0.0f;
        dirty = true;
        lipsMode = LipsMode.LIPS_SIZE;
    }

    @Override
    public float getStrength() {
        // Reports the stored value of the current mode, e.g. after setStrength(0.5) in
        // LIPS_HEIGHT, switching to LIPS_SIZE on a fresh source makes this return 0.
        switch(lipsMode) {
            case LIPS_SIZE:
                return sizeValue;
            case LIPS_HEIGHT:
                return heightValue;
            case LIPS_WIDTH:
                return widthValue;
            default:
                return 0.0f;
        }
    }


    @Override
    public Rect getBounds() {
        return this.bounds;
    }

    @Override
    public void prepare() {
        bounds.setEmpty();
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
        // On a size mismatch with resultMat's width()/height(), a new scaled bitmap is written and returned
        // in place of dest, so callers must use the return value.
        if (dest.getWidth()!= resultMat.width() || dest.getHeight() != resultMat.height())
        {
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(),resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, dest);
        return dest;
    }

    @Override
    public void setStrength(final float f) {
        Timber.w("toolMode lipsMode: %s, value: %s", lipsMode, f);
        // A slider move before any mode is chosen is ignored.
        if(lipsMode == null) {
            return;
        }
        switch(lipsMode) {
            case LIPS_SIZE:
                setLipsSize(f);
                break;
            case LIPS_HEIGHT:
                setLipsHeight(f);
                break;
            case LIPS_WIDTH:
                setLipsWidth(f);
                break;
        }
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect area) {
        if(!dirty)
            return dst;
        // Any incoming dst is passed to release(). Past this point the result is always a new clone of
        // src, never dst.
        if(dst!= null) {
            dst.release();
        }
        Mat output = src.clone();
        // The engine runs only while FaceEditState is locked and no call is already in progress;
        // otherwise the plain clone of src is returned.
        if(FaceEditState.getInstance().isLocked() && !applying)
        {
            applying = true;
            // An empty clone skips the engine and is returned as is.
            if(!output.empty()) {
                switch (lipsMode) {
                    case LIPS_SIZE:
                        SelfixApp.getEngine().applyLipsSize(output.getNativeObjAddr(), sizeValue);
                        break;
                    case LIPS_HEIGHT:
                        SelfixApp.getEngine().applyLipsHeight(output.getNativeObjAddr(), heightValue);
                        break;
                    case LIPS_WIDTH:
                        SelfixApp.getEngine().applyLipsWidth(output.getNativeObjAddr(), widthValue);
                        break;
                }
            }
            applying = false;
        }
        return output;
    }

    /**
     * Region export is not supported; callers get null.
     */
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

    /**
     * Context and host are not kept; the source arrives later through setSource, which must run
     * before processRegion or getStrength.
     */
    public LipsTool(Context context, FilterToolsBar host) {
        this.overlay = EditorTool.LIPS;
        prepare();
    }

    /**
     * Declaration order sets the ordinal values; setSource starts on LIPS_SIZE.
     */
    public enum LipsMode {
        LIPS_SIZE , LIPS_HEIGHT , LIPS_WIDTH
    }
}
