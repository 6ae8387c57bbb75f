/*
 * Enlarges eyes in two modes, switched by setPreviewMode through the initialized flag. When
 * initialized is true, processRegion clones the source and asks the engine to enlarge the eyes by
 * zoom, which the seek bar sets. When it is false, a finished touch arms one JniTools.eyeScaleTool
 * call at the touch point with brushSize, which setQuality derives. setPreviewMode swaps resultMat
 * with backupMat, so each mode keeps its own result. While a finger is down, TouchHandler records
 * the point and path, and drawOverlay renders a framed magnifier into the shared squareImageView.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewAnimator;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame.FrameRenderer;
import lib.log.Logger;

public class EyeScaleEffect extends MatImageTool implements ToolListener {

    private TouchImageView imageView;
    private TextView label;
    private View.OnTouchListener touchListener;
    private FilterToolsBar sizeControl;

    private Context context;
    /**
     * Holds the other mode's result while one mode is shown. It is created in setSource, which
     * must run before setPreviewMode, and it is released in recycle.
     */
    private Mat backupMat;

    /**
     * Raw event coordinates of the last DOWN or MOVE, used both for scaling and for the magnifier
     * crop.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Recomputed by setQuality; manual scaling is skipped while it is zero or less.
     */
    private int brushSize = -1;

    /**
     * Set on ACTION_UP and cleared by DOWN, MOVE and the scale itself, so each finger lift scales
     * at most once.
     */
    private boolean scalePending = false;
    /**
     * True between DOWN or MOVE and UP or CANCEL; drawOverlay builds the magnifier only while it
     * is set.
     */
    private boolean touching = false;

    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * Divisor for the preview: the magnifier image and the path are shrunk by it, and the stroke
     * is brushSize / 2.5, e.g. a 50 px brush gives a 20 px stroke.
     */
    private float pathScale = 2.5f;
    /**
     * Keeps the first setQuality call from drawing the size circle on the tools bar.
     */
    private boolean firstRun = true;

    private TrailView trailView;

    public EyeScaleEffect(Context context, FilterToolsBar toolsBar, TextView label, TouchImageView imageView, TrailView trailView) {

        this.context = context;
        this.enabled = true;
        this.overlay = EditorTool.EYE_SCALE;
        FilterToolsBar.ControlType controlType = FilterToolsBar.ControlType.SeekBar;
        this.active = true;


        this.imageView = imageView;
        this.trailView = trailView;
        this.label = label;
        this.touchListener = new TouchHandler();

        this.sizeControl = toolsBar;
        this.brushSize = (int) toolsBar.getRadius();

        setListener(this);

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize / pathScale);
        paint.setStrokeCap(Paint.Cap.ROUND);

        initialized = true;
        // Automatic zoom starts at 0.1, or at 0.5 when FaceEditState flag 4 is false.
        zoom = 0.1f;

        if (!FaceEditState.getInstance().flags[4])
            zoom = 0.5f;

        offset = 0.3f;
        firstRun = true;
    }

    /**
     * Returns dest unchanged; results live in resultMat.
     */
    @Override
    public Bitmap apply(Bitmap dest) {

        return dest;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void prepare() {
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void recycle() {
        super.recycle();

        if (backupMat != null) {
            backupMat.release();
            backupMat = null;
        }
    }

    /**
     * onSeekProgress only stores zoom, so the enlargement is re-rendered here when the seek bar is
     * released, and only in automatic mode.
     */
    @Override
    public void onSeekFinished() {
        if (initialized) {
            ViewAnimator.show(label);

            notifyRectChanged(null);
        }
    }

    /**
     * Example: a scaled radius of 200 and value 30 give offset 0.3, brushSize 60, a stroke of 24
     * and a circle of radius 30.
     */
    @Override
    public void setQuality(int value) {

        offset = (float) value / 100f;

        brushSize = (int) (sizeControl.getScaledRadius() / 100f * value);

        if (!firstRun)
            sizeControl.drawCircle(brushSize / 2);

        trailView.trailWidth = brushSize;
        paint.setStrokeWidth(brushSize / pathScale);

        firstRun = false;
    }

    /**
     * src is ignored in manual mode, where dst is edited in place. In automatic mode, zoom 0
     * returns dst untouched.
     */
    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect roi) {

        // automatic mode enlarges the eyes over the whole image, manual mode scales at the last touch point
        if (!initialized || dst == null) {
            if (dst != null)
                if (brushSize > 0) {
                    if (scalePending) {
                        // The flag is cleared right after, so later redraws do not scale the same
                        // spot again.
                        JniTools.eyeScaleTool(dst.getNativeObjAddr(), brushSize, touchX, touchY);
                        scalePending = false;
                    }
                }
        } else if (!dst.empty() && !src.empty()) {
            if (zoom > 0f) {
                // Restarting from a clone of src keeps repeated redraws from compounding the
                // enlargement.
                dst = src.clone();
                SelfixApp.getEngine().enlargeEyes(dst.getNativeObjAddr(), zoom);
            }
        }

        return dst;
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);

        // The clone gives setPreviewMode a buffer of the right size to copy into.
        backupMat = resultMat.clone();

        sizeControl.setZoom(zoom, false);
    }

    /**
     * The mode flag is stored even when no face is known, but then the buffers are not swapped and
     * no redraw is requested.
     */
    @Override
    public void setPreviewMode(boolean value) {

        this.initialized = value;

        if (FaceEditState.getInstance().getFaceCount() <= 0)
            return;

        if (value) {

            sizeControl.setZoom(zoom, true);
            // The manual result is saved before resultMat is replaced with a fresh copy of the
            // unedited source.
            resultMat.copyTo(backupMat);

            resultMat = sourceMat.clone();

        } else {

            sizeControl.setZoom(offset, true);
            backupMat.copyTo(resultMat);
        }

        notifyRectChanged(null);
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);

        if (touching) {
            canvas.concat(matrix);

            // The crop rectangle is computed on the full-size result, then divided by pathScale
            // below so it matches the shrunk copy; e.g. on a 1000x800 image, (250,100,200,200)
            // becomes (100,40,80,80) on a 400x320 copy.
            org.opencv.core.Rect rect = FrameRenderer.calculateCropRect(resultMat, touchX, touchY);

            int viewSize = FaceEditState.getInstance().squareImageView.getWidth();
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            Mat temp = new Mat();

            // the magnifier preview works on a copy shrunk by pathScale
            Imgproc.resize(resultMat, temp, new Size(resultMat.width() / pathScale, resultMat.height() / pathScale));

            Bitmap bmp = Bitmap.createBitmap(temp.width(), temp.height(), conf);
            Utils.matToBitmap(temp, bmp);

            temp.release();

            rect.x = (int) (rect.x / pathScale);
            rect.y = (int) (rect.y / pathScale);
            rect.width = (int) (rect.width / pathScale);
            rect.height = (int) (rect.height / pathScale);

            Canvas tcanvas = new Canvas(bmp);
            // The path was recorded already divided by pathScale, so it lines up with the shrunk
            // image.
            tcanvas.drawPath(path, paint);

            Bitmap anotherTempBmp = Bitmap.createBitmap(bmp, rect.x, rect.y, rect.width, rect.height);
            bmp.recycle();
            // The crop is stretched to the square view's width, so the magnification depends on
            // that view's size.
            bmp = Bitmap.createScaledBitmap(anotherTempBmp, viewSize, viewSize, true);

            anotherTempBmp.recycle();

            anotherTempBmp = FrameRenderer.addRoundedFrame(bmp, context);
            FaceEditState.getInstance().squareImageView.setImageBitmap(anotherTempBmp);

            bmp.recycle();
            // The dot on the main canvas uses the unscaled touch point and brushSize.
            FrameRenderer.drawDot(canvas, touchX, touchY, brushSize);
            Logger.debug("radiusTest canvas.getWidth() - " + canvas.getWidth() + ", canvas.getHeight" + canvas.getHeight() );
        }
    }

    /**
     * Example: a seek value of 40 sets zoom to 0.4 and shows "40" in the label.
     */
    @Override
    public void onSeekProgress(int value, boolean clicked) {
        if (initialized) {
            zoom = (float) value / 100f;
            label.setText(String.valueOf(value));
        }
    }

    @Override
    public void onSeekStarted() {
        if (initialized)
            ViewAnimator.hide(label);
    }

    /**
     * DOWN and MOVE track the finger and cancel any pending scale. UP arms one scale and hides the
     * magnifier; CANCEL only hides it. Every event triggers a redraw and is consumed.
     */
    private class TouchHandler implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer-index bits, so multi-touch actions fall into the same
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    scalePending = false;

                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    FaceEditState.getInstance().squareImageView.setVisibility(View.VISIBLE);

                    path.reset();

                    trailView.path.reset();
                    trailView.setVisibility(View.VISIBLE);
                    // The trail is drawn in screen pixels, so its width is the brush size times
                    // the image view's current zoom.
                    trailView.trailWidth = (int) ((float) brushSize * imageView.getCurrentZoom());

                    path.moveTo(event.getX() / pathScale, event.getY() / pathScale);

                    // The trail follows FaceEditState's center point rather than the raw event
                    // point.
                    trailView.path.moveTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                    touching = true;

                    break;

                case MotionEvent.ACTION_MOVE:
                    scalePending = false;
                    touching = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    path.lineTo(event.getX() / pathScale, event.getY() / pathScale);
                    trailView.path.lineTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                    break;

                case MotionEvent.ACTION_UP:
                    ViewAnimator.hideAfter(trailView, 300);
                    touching = false;
                    scalePending = true;
                    pending = true;

                    FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture hides the magnifier and the trail as UP does, but scales nothing.
                    ViewAnimator.hideAfter(trailView, 300);
                    touching = false;

                    FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);
                    break;
            }

            // Every event asks for a redraw, so the magnifier and, after UP, the pending scale
            // show at once.
            notifyRectChanged(null);

            trailView.invalidate();

            return true;
        }
    }
}
