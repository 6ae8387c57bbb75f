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
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.StrengthControl;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

import timber.log.Timber;

/**
 * <p>
 * SlimTool class.
 * </p>
 */
public class SlimTool extends MatImageTool implements StrengthControl
{

    /**
     * <p>
     * Getter for the field <code>slimTarget</code>.
     * </p>
     *
     * @return a {@link SlimTarget} object.
     */
    public SlimTarget getSlimTarget()
    {
        return slimTarget;
    }

    /**
     * <p>
     * Getter for the field <code>widthAmount</code>.
     * </p>
     *
     * @return a float.
     */
    public float getWidthAmount()
    {
        return widthAmount;
    }

    private SlimTarget slimTarget;
    private boolean updatePending = false;
    private boolean processing = false;

    private float chinAmount = 0.0f;

    private float widthAmount = 0.f;
    Rect bounds = new Rect();

    /**
     * <p>Constructor for SlimTool.</p>
     *
     * @param context    a {@link Context} object.
     * @param slider     a {@link FilterToolsBar} object.
     */
    public SlimTool(Context context, FilterToolsBar slider)
    {
        // Context and slider are not kept; only the tool type and an empty dirty area are set up.
        overlay = EditorTool.SLIM;
        prepare();
    }

    /** {@inheritDoc} */
    @Override
    public void prepare()
    {
        bounds.setEmpty();
    }

    @Override
    public Rect getBounds()
    {
        return bounds;
    }

    /** {@inheritDoc} */
    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError
    {
        super.setSource(source);
        // flags[5] picks a light starting strength of 0.05 instead of 0.25, for both chin and
        // width.
        chinAmount = (FaceEditState.getInstance().flags[5]) ? 0.05f : 0.25f;
        widthAmount = (FaceEditState.getInstance().flags[5]) ? 0.05f : 0.25f;
        // Without this flag process returns dst unchanged, so a new source would never be
        // slimmed.
        updatePending = true;
        // Width is the default target after every new source.
        slimTarget = SlimTarget.SLIM_FACE_WIDTH;
    }

    /** {@inheritDoc} */
    @Override
    public void setPreviewMode(boolean flag)
    {
    }

    /** {@inheritDoc} */
    @Override
    public Mat processRegion(Mat src,
            Mat dst, org.opencv.core.Rect dirtyRect)
    {
        // No pending change: the previous output is handed back as is and src is
        // ignored.
        if (!updatePending)
            return dst;

        if (dst != null)
        {
            dst.release();
        }
        // Output always starts from a copy of src, so the input Mat is never modified.
        dst = src.clone();
        // The slim pass runs only while FaceEditState is locked. The processing flag blocks
        // reentry and makes the setters ignore changes for the duration.
        if (FaceEditState.getInstance().isLocked() && !processing)
        {
            processing = true;
            if (!dst.empty())
            {
                SelfixApp.getEngine().slimFace(dst.getNativeObjAddr(), chinAmount, widthAmount);
            }
            processing = false;
        }

        return dst;
    }

    /** {@inheritDoc} */
    @Override
    public Bitmap apply(Bitmap dest)
    {
        if (!dest.isMutable())
        {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (dest.getWidth() != sourceBitmap.getWidth() || dest.getHeight() != sourceBitmap.getHeight() || !dest.getConfig().equals(sourceBitmap.getConfig()))
        {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }
        if (sourceBitmap == null)
        {
            throw new IllegalStateException("Tool not initialized");
        }
        // If resultMat differs in size, dest is replaced by a scaled bitmap, so callers must use
        // the returned bitmap.
        if (dest.getWidth() != resultMat.width() || dest.getHeight() != resultMat.height())
        {
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, dest);
        return dest;
    }

    /** {@inheritDoc} */
    @Override
    public Bitmap exportRegion(Rect dirtyRect)
    {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void updateBitmap(Bitmap source)
    {
    }

    /** {@inheritDoc} */
    @Override
    public float getStrength()
    {
        switch (slimTarget)
        {
            case SLIM_FACE_CHIN:
                return chinAmount;
            case SLIM_FACE_WIDTH:
                return widthAmount;
            default:
                break;
        }
        // Any target without a case reports a strength of 0.
        return 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Applies the value to the currently chosen {@link SlimTarget}.
     */
    @Override
    public void setStrength(float value)
    {
        Timber.w("toolMode SlimMode: %s, value: %s", slimTarget, value);
        // Before setSource there is no target, and the value is dropped.
        if (slimTarget == null)
            return;
        switch (slimTarget)
        {
            case SLIM_FACE_CHIN:
                setChinAmount(value);
                break;
            case SLIM_FACE_WIDTH:
                setWidthAmount(value);
                break;
            default:
                break;
        }
    }

    /**
     * Intensity of CHIN effect changed
     *
     * @param value a float.
     */
    public void setChinAmount(float value)
    {
        // Changes made while process is running are dropped, not queued.
        if (processing)
            return;
        chinAmount = value;
        notifyRectChanged(null);
    }

    /**
     * Intensity of WIDTH effect changed
     *
     * @param value a float.
     */
    public void setWidthAmount(float value)
    {
        if (processing)
            return;
        widthAmount = value;
        notifyRectChanged(null);
    }

    /**
     * Changes current edit target
     *
     * @param newTarget {@link SlimTarget} to modify
     */
    public void setSlimTarget(SlimTarget newTarget)
    {
        if (processing)
            return;
        // Reselecting the current target does nothing, which avoids a redundant redraw.
        if (slimTarget == newTarget)
            return;
        slimTarget = newTarget;
        // A target switch marks an update pending so the next process call reruns the slim pass.
        updatePending = true;
        notifyRectChanged(null);
    }

    /**
     * Intensity of the CHIN effect
     *
     * @return a float.
     */
    public float getChinAmount()
    {
        return chinAmount;
    }


    /**
     * Face areas the slim effect can adjust
     */
    public enum SlimTarget
    {
        SLIM_FACE_WIDTH, SLIM_FACE_CHIN,
        ;
    }

}
