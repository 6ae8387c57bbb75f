/*
 * Keeps a circle over the image that one finger drags and two fingers pinch-resize, and feeds its
 * centre and two radii to a native blur filter. setSource must run first: it sets maxDimension,
 * centres the circle and builds a box-blurred copy of the source that the filter reads. Touch
 * handlers, the seek bar and the native call share the centre, scale, strength and the needsBlur
 * flag. Touch and seek callbacks set needsBlur, and processRegion clears it after one native call,
 * so the filter reruns only after a new request.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import lib.log.Logger;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;

public class BlurBrushTool extends MatImageTool
        implements ToolListener {
    /**
     * Progress 30 maps to a strength of 0.3 through the progress / 100f used in setQuality and
     * onSeekProgress.
     */
    public static int DEFAULT_PROGRESS = 30;
    /**
     * Finger count as tracked by the drag listener; the pinch callbacks act only while it is
     * exactly 2.
     */
    private int pointerCount = 0;
    /**
     * 0 is idle, 1 is a one-finger drag of the centre, 2 is a two-finger pinch of the scale.
     */
    private int touchMode = 0;
    private ScaleGestureDetector scaleDetector;
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Circle diameter as a fraction of maxDimension, kept within 0.05 to 1 by onScale.
     */
    private float scale = 0;
    /**
     * Width of the band between the inner and outer radius, as a fraction of maxDimension / 2.
     */
    private float strength = 0;
    private boolean needsBlur;
    /**
     * Box-blurred copy of the source built in setSource; it stays null before that.
     */
    private Mat blurredMat;

    private int maxDimension;
    /**
     * Lets setQuality ignore its first call so the strength set in the constructor survives.
     */
    private boolean firstProgress = true;
    private View.OnTouchListener touchListener;

    public BlurBrushTool(Context context, FilterToolsBar tools) {
        overlay = EditorTool.BLUR;

        needsBlur = true;
        enabled = true;
        touchListener = new BlurDragListener();

        scaleDetector = new ScaleGestureDetector(context, new BlurScaleListener());
        scale = 0.5f;
        // Starting strength comes from the toolbar's two radii until a seek or quality change
        // replaces it.
        strength = tools.getRadius() / tools.getScaledRadius();
        setListener(this);
        offset = 0.3f;
    }
    
    @Override
    public void onSeekFinished() {
        needsBlur = true;
        notifyRectChanged(null);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void setPreviewMode(boolean preview) {
        
    }

    @Override
    public void setQuality(int progress){
        // From the second call on, progress 45 gives strength 0.45; the first call only clears the
        // flag.
        if(!firstProgress) {
            strength = (progress / 100f);
            notifyRectChanged(null);
        }
        firstProgress = false;
    }

    @Override
    public void prepare() {
        
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        super.setSource(source);
        // The larger side sets every radius: a 1200 × 800 image gives 1200.
        maxDimension = Math.max(sourceMat.rows(), sourceMat.cols());
        centerX = (float) (sourceMat.size().width / 2.0);
        centerY = (float) (sourceMat.size().height / 2.0);
        blurredMat = new org.opencv.core.Mat();
        // Normalised 15 × 15 box blur of the whole source, computed once per source.
        Imgproc.blur(sourceMat,
                blurredMat,
                new Size(15, 15));
    }

    @Override
    public void onSeekStarted() {
    }

    @Override
    public void onSeekProgress(int progress,
                                 boolean fromUser) {
        Logger.log("seekBar progress_log3: %s", progress);
        // No call is skipped here, unlike setQuality, and needsBlur is left as is.
        strength = (progress / 100f);
        notifyRectChanged(null);
    }

    @Override
    public void drawOverlay(Canvas canvas,
                            Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        // The matrix maps image pixels to the view, so the circle is drawn in image coordinates.
        canvas.concat(matrix);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // Matches the inner radius in processRegion: 1200 × 0.5 / 2 gives 300.
        float radius = maxDimension * scale / 2f;
        canvas.drawCircle(centerX, centerY, radius, paint);
        try {
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect roi) {
        try {
            // The native filter runs once per request. Seek bar changes only redraw, so a new
            // strength shows after the next finger-up (onSeekFinished).
            if (needsBlur) {
                // With maxDimension 1200, scale 0.5 and strength 0.3, inner is 300 and outer is
                // 300 + 180 = 480.
                float inner = scale * maxDimension / 2f;
                float outer = scale * maxDimension / 2f + strength * maxDimension / 2f;
                JniTools.blurFilter(
                        src.getNativeObjAddr(),
                        dst.getNativeObjAddr(),
                        blurredMat.getNativeObjAddr(),
                        centerX,
                        centerY,
                    inner, outer);
                // Cleared only after the native call returns. If the call throws, the flag stays
                // set and the next call retries.
                needsBlur = false;
            }
        } catch (java.lang.NullPointerException e) {
            Logger.error(e);
        }
        // dst comes back whether or not the filter ran this time.
        return dst;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return source;
    }

    @Override
    public Rect getBounds() {
        return null;
    }
    
    private class BlurDragListener
            implements View.OnTouchListener {
        private float lastX = 0, lastY = 0;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view,
                               MotionEvent event) {
            // The detector sees each event before the switch below updates pointerCount and
            // touchMode, so its callbacks read the values left by earlier events.
            scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // handle down event
                    lastX = event.getX();
                    // Finger position at touch-down; each move measures its delta from this and
                    // then replaces it.
                    lastY = event.getY();
                    touchMode = 1;
                    pointerCount = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to pinch mode, so later moves no longer shift the
                    // centre.
                    touchMode = 2;
                    pointerCount = 2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // get pointer count
                    pointerCount = event.getPointerCount();
                    // if in drag mode
                    if (touchMode == 1) {
                        // Moves the centre by the finger delta and clamps it to 0..size().width and
                        // 0..size().height.
                        centerX += event.getX() - lastX;
                        // A centre of -20 on an 800-wide source becomes 0, and 850 becomes 800.
                        // With no source yet the centre moves unclamped.
                        centerY += event.getY() - lastY;
                        if (sourceMat != null) {
                            centerX = Math.min((float) sourceMat.size().width, Math.max(centerX, 0));
                            centerY = Math.min((float) sourceMat.size().height, Math.max(centerY, 0));
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // reset pointer count
                    pointerCount = 0;
                    // leave drag mode
                    if (touchMode == 1) {
                        // Only drag mode is reset. Mode 2 stays after a finger lift, so the
                        // remaining finger does not drag until a new first touch.
                        touchMode = 0;
                    }
                    // Any lift or cancel asks for a new native pass with the current centre and
                    // radius.
                    needsBlur = true;
                    break;
            } // switch
            // Every event, handled or not, asks for a redraw.
            notifyRectChanged(null);
            return true;
        }
    }
    private class BlurScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // check number of fingers
            if (pointerCount != 2) {
                // Also false after any lift, because lift events set pointerCount to 0.
                return false;
            }
            // return unless in scale mode
            if (touchMode != 2) {
                return false;
            }
            // set scale
            scale *= detector.getScaleFactor();
            // Multiplies by the pinch ratio, then clamps: 0.5 × 1.1 gives 0.55, and 0.98 × 1.1 is
            // capped at 1.
            scale = Math.max(0.05f, Math.min(1f, scale));
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // check number of pointers
            if (pointerCount != 2) {
                return false;
            }
            // Starting a pinch enters mode 2, so onScale will accept the scale changes that
            // follow.
            touchMode = 2;
            return true;
        }

    }
}
