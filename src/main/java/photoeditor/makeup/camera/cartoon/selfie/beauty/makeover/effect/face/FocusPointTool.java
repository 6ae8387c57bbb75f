/*
 * Moves a circular patch between two handles in an image: FocusEngine.cloneRegion works on a
 * buffer of three bytes per pixel, with a source point, a target point and a radius. setSource
 * fills sourceBytes from resultMat and gives it to the engine. The first draw puts the target at
 * the canvas centre and the source 100 pixels below and right. A touch drags whichever handle is
 * nearer, and a magnified crop fills the shared square view while dragging. processRegion rebuilds
 * resultBytes from sourceBytes on each call, clones when needsUpdate is set, and writes the result
 * to dest. applyEdit makes the next processRegion keep that result as the new sourceBytes.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.selfie.fix.engine.FilterEngine.FocusEngine;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame.FrameRenderer;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;

import lib.log.Logger;

public class FocusPointTool extends MatImageTool implements ToolListener {
    /**
     * Integer arithmetic gives 2000 * 3 / 200 = 30. This is the progress at which radius equals
     * baseRadius in setQuality and onSeekProgress.
     */
    public static int DEFAULT_PROGRESS = 2000 * 3 / 200;
    private View.OnTouchListener touchListener;
    private FocusEngine engine;

    private Context context;
    /**
     * -1 marks an unplaced target; processRegion skips cloning while either coordinate is -1.
     */
    private int targetX = -1, targetY = -1;
    private int sourceX = -1, sourceY = -1;
    private int radius = 0;
    /**
     * Committed pixels, three bytes per pixel, which the engine also holds via setImage.
     */
    private byte[] sourceBytes;
    /**
     * Working buffer, overwritten from sourceBytes on each processRegion before any clone.
     */
    private byte[] resultBytes;
    /**
     * Tells the next processRegion to run cloneRegion, which then clears it.
     */
    private boolean needsUpdate = false;
    /**
     * applyRequested commits the next result. dragging turns on the magnifier in drawOverlay.
     */
    private boolean applyRequested = false, showHandles = true, dragging = false;
    private boolean firstDraw = true;
    private TouchImageView imageView;
    private FocusTargetMode activeHandle;

    /**
     * Image point the magnifier crop is centred on, following the dragged handle.
     */
    private int anchorX = 0, anchorY = 0;
    /**
     * Two percent of the shorter image side, at least 10; the radius at the default progress and
     * the arrow-head size.
     */
    private int baseRadius = 0;
    private boolean ignoreFirstProgress = true;
    /**
     * Built once on the first touch check, from the view and bitmap sizes at that time, and reused
     * afterwards.
     */
    private Rect hitRect;
    
    public FocusPointTool(Context context,
                          EditorTool toolType,
                          FilterToolsBar tools,
                          TouchImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        this.overlay = toolType;

        enabled = true;
        touchListener = new FocusTouchHandler();

        engine = new FocusEngine();
        // init runs before any setImage call on this engine.
        engine.init();

        offset = 0.3f;

        setListener(this);
    }

    public enum FocusTargetMode {
        NONE,
        SRC,
        TARGET,
    }

    private class FocusTouchHandler implements View.OnTouchListener {
        /**
         * startX/startY is the grabbed handle at touch-down and downX/downY is the finger there;
         * each move adds the finger's offset to the start.
         */
        int startX, startY, downX, downY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v,
                               MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Multi-finger events are ignored and fall through to return false.
                    if (event.getPointerCount() == 1) {
                        needsUpdate = true;
                        applyRequested = false;

                        float distTargetSq = (event.getX() - targetX) * (event.getX() - targetX) + (event.getY() - targetY) * (event.getY() - targetY);
                        float distSourceSq = (event.getX() - sourceX) * (event.getX() - sourceX) + (event.getY() - sourceY) * (event.getY() - sourceY);
                        // pick the handle closest to the touch
                        if (distTargetSq > distSourceSq) {
                            // Squared distances avoid a square root. Touch (10,0) with target
                            // (0,0) and source (30,0) gives 100 against 400, so the target is
                            // grabbed; a tie also picks the target.
                            activeHandle = FocusTargetMode.SRC;
                            startX = sourceX;
                            startY = sourceY;
                        } else {
                            activeHandle = FocusTargetMode.TARGET;
                            startX = targetX;
                            startY = targetY;
                        }
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        // record starting point of drag
                        anchorX = (int) event.getX();
                        anchorY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        FaceEditState.getInstance().squareImageView.setVisibility(View.VISIBLE);
                        // Cloning is held off while dragging, so frames during a drag show the
                        // committed image without the patch.
                        needsUpdate = false;
                        applyRequested = false;
                        dragging = true;
                        int dX = (int) event.getX() - downX;
                        int dY = (int) event.getY() - downY;
                        if (activeHandle == FocusTargetMode.SRC) {
                            if (!isTouchInside(startX + dX, startY + dY)) {
                                // A move whose new position falls outside hitRect is rejected, and
                                // the handle stays where it was.
                                return false;
                            }
                            sourceX = startX + dX;
                            sourceY = startY + dY;
                            // during dragging - set anchor
                            anchorX = sourceX;
                            anchorY = sourceY;
                        } else if (activeHandle == FocusTargetMode.TARGET) {
                            if (!isTouchInside(startX + dX, startY + dY)) {
                                return false;
                            }
                            targetX = startX + dX;
                            targetY = startY + dY;

                            // during dragging - set anchor
                            anchorX = targetX;
                            anchorY = targetY;
                        }
                        notifyRectChanged(null);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        // Lifting the finger asks for one clone at the new handle positions and
                        // hides the magnifier.
                        needsUpdate = true;
                        applyRequested = false;
                        dragging = false;
                        FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);
                        notifyRectChanged(null);
                        return true;
                    }
                    break;
            }
            // Reached for any other action or a multi-finger event, so the view does not treat the
            // event as consumed.
            return false;
        }
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void resetTarget() {
        // The target is cleared only while handles are hidden, so visible handles keep their
        // places.
        if (!showHandles) {
            targetX = -1;
            targetY = -1;
        }
        needsUpdate = true;
    }

    /**
     * Drops uncommitted work: sourceBytes and the engine image are reloaded from resultMat.
     */
    public void reset() {
        showHandles = true;
        needsUpdate = true;
        applyRequested = false;
        pending = false;
        
        resultMat.get(0, 0, sourceBytes);
        engine.setImage(sourceBytes,
                sourceMat.width(),
                sourceMat.height());
        notifyRectChanged(null);
    }

    /**
     * The next processRegion clones once and keeps the result as the new committed image.
     */
    public void applyEdit() {
        showHandles = true;
        needsUpdate = true;
        applyRequested = true;
        pending = true;
        notifyRectChanged(null);
        Logger.log("Apply button clicked");
    }

    public void refresh() {
        // A clone is requested only while handles are shown.
        needsUpdate = showHandles;
        notifyRectChanged(null);
    }

    @Override
    public void onSeekFinished() {
        needsUpdate = true;
        notifyRectChanged(null);
    }

    @Override
    public void onSeekStarted() {
        
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        super.setSource(source);
        
        activeHandle = FocusTargetMode.NONE;

        if (resultMat != null)  {
            // Two percent of the shorter side: 1000 × 1500 gives 1000 × 40 / 2000 = 20, and a
            // 400-pixel side gives 8, raised to 10 below.
            baseRadius = Math.min(resultMat.width(), resultMat.height()) * 40 / 2000;
        }
        baseRadius = Math.max(10, baseRadius);
        radius = baseRadius;

        // Three bytes per entry of the width() × height() grid. resultBytes stays zeroed until
        // processRegion copies into it.
        sourceBytes = new byte[sourceMat.width() * 3 * sourceMat.height()];
        if (resultMat != null) {
            resultMat.get(0,0, sourceBytes);
        }
        resultBytes = new byte[sourceMat.width() * 3 * sourceMat.height()];

        // The engine receives the buffer and the dimensions it was sized from.
        engine.setImage(sourceBytes,
                sourceMat.width(),
                sourceMat.height());

        // Target reset after the engine has the new image.
        resetTarget();
    }

    @Override
    public void setPreviewMode(boolean preview) {
    }

    @Override
    public void updateBitmap(Bitmap newSource) {
        // The bitmap is converted and copied into both buffers, which setSource must already have
        // created. get fills only as many bytes as each buffer holds, and the engine's image is
        // not reset here.
        Mat m = new Mat();
        Utils.bitmapToMat(newSource,
                m,
                false);
        Imgproc.cvtColor(m, m, 1);
        m.get(0,0, sourceBytes);
        m.get(0,0, resultBytes);
    }

    @Override
    public Mat processRegion(Mat src, Mat dest, org.opencv.core.Rect roi) {
        try {
            // Fallback when setSource has not built the buffer: it is sized from src and filled
            // from dest, or from a clone of src when dest is null.
            if (sourceBytes == null) {
                sourceBytes = new byte[src.width() * 3 * src.height()];
                if (dest == null) {
                    dest = src.clone();
                }
                dest.get(0,0, sourceBytes);
            }
            if(resultBytes == null) {
                resultBytes = new byte[src.width() * 3 * src.height()];
            }
            // Starting each pass from the committed bytes means clones never stack: only the
            // latest one shows until a commit.
            System.arraycopy(sourceBytes, 0, resultBytes, 0, sourceBytes.length);

            // Runs at most once per request, and only after a target exists.
            if (needsUpdate && targetX != -1 && targetY != -1) {
                engine.cloneRegion(resultBytes,
                        sourceX,
                        sourceY,
                        targetX,
                        targetY,
                        radius,
                        true);

                needsUpdate = false;
            }

            dest.put(0, 0, resultBytes);

            // Commit: a copy of the result becomes the committed buffer and the engine's image, so
            // later clones build on it.
            if(applyRequested) {
                sourceBytes = resultBytes.clone();
                engine.setImage(sourceBytes,
                        src.width(),
                        src.height());
                applyRequested = false;
            }
        } catch (OutOfMemoryError e) {
            Logger.error(e);
        }

        return dest;
    }

    @Override
    public void setQuality(int progress) {
        if (!ignoreFirstProgress) {
            // The first call is skipped. For example, with baseRadius 20, progress 15 gives 10.
            // The radius is capped at half of sourceMat.width().
            radius = (int) (baseRadius * progress / 30f);

            // restrict radius
            if (sourceMat != null &&
                    radius >= sourceMat.width() / 2) {
                radius = sourceMat.width() / 2;
            }
            // Changing the radius redraws the circles without a clone, so the patch shows again
            // only after onSeekFinished.
            needsUpdate = false;
            notifyRectChanged(null);
        }
        ignoreFirstProgress = false;
    }

    public void setPointsFromCanvas(Canvas canvas,
                                    Matrix matrix) {
        // The canvas centre, in integer-halved view pixels, is mapped through the inverse matrix
        // into image coordinates.
        float[] buff = {canvas.getWidth() / 2, canvas.getHeight() / 2};
        Matrix m = new Matrix();
        matrix.invert(m);
        m.mapPoints(buff);

        targetX = (int) buff[0];
        targetY = (int) buff[1];
        sourceX = targetX + 100;
        sourceY = targetY + 100;


        // keep the source point below the image's right and bottom edges
        if (sourceX >= sourceMat.width()) {
            // Only the upper bounds are clamped: on a 1000-wide image, a target at x 950 puts the
            // source at 1050, which becomes 999.
            sourceX = sourceMat.width() - 1;
        }

        if (sourceY >= sourceMat.height()) {
            sourceY = sourceMat.height() - 1;
        }

        showHandles = true;
        needsUpdate = true;
    }

    @Override
    public void drawOverlay(
            Canvas canvas,
            Matrix matrix
    ) {
        super.drawOverlay(canvas, matrix);
        // Handles are re-placed on the first draw, and on every draw while the shared edit state
        // is not enabled.
        if (!FaceEditState.getInstance().isEnabled || firstDraw) {
            setPointsFromCanvas(canvas, matrix);
        }
        firstDraw = false;
        if (showHandles) {
            canvas.save();
            canvas.concat(matrix);

            if (dragging) {
                // show a magnified preview around the dragged point
                org.opencv.core.Rect roi = FrameRenderer.calculateCropRect(resultMat, anchorX, anchorY);
                // Crop around the anchor, resized to a square as wide as the square view on both
                // sides, then framed and shown there.
                Mat result = resultMat.submat(roi);
                
                Size size = new Size(FaceEditState.getInstance().squareImageView.getWidth(), FaceEditState.getInstance().squareImageView.getWidth());
                Imgproc.resize(result, result, size);
                Bitmap bitmap = Bitmap.createBitmap(result.width(), result.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(result, bitmap);
                Bitmap bitmapFrame = FrameRenderer.addRoundedFrame(bitmap, context);
                if (bitmapFrame != null) {
                    FaceEditState.getInstance().squareImageView.setImageBitmap(bitmapFrame);
                }

                bitmap.recycle();
                result.release();
            }
            // Drawn after the matrix is applied, so handle coordinates are image pixels.
            drawHandles(canvas);
            try {
                canvas.restore();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void drawHandles(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        // The source circle is solid, and the target circle is dashed by the path effect set
        // below.
        canvas.drawCircle(sourceX, sourceY, radius, paint);

        drawArrow(paint, canvas, sourceX, sourceY, targetX, targetY);

        paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(targetX, targetY, radius, paint);
    }

    private void drawArrow(Paint paint, Canvas canvas, float sx, float sy, float ex, float ey) {
        // A 90-degree head opens 45 degrees on each side of the line, with sides as long as
        // baseRadius.
        float arrowHeadAngle = 90;
        paint.setStyle(Paint.Style.FILL);
        float arrowHeadSize = baseRadius;
        float dx = ex - sx, dy = ey - sy;
        float angle = (float) Math.atan2(dy, dx);
        // Both ends are pulled in by the radius along the line. Source (0,0), target (100,0) and
        // radius 20 give a line from (20,0) to (80,0), with the tip at (80,0).
        float arrowPosX = (float) (ex - radius * Math.cos(angle));
        float arrowPosY = (float) (ey - radius * Math.sin(angle));
        float startPosX = (float) (sx + radius * Math.cos(angle));
        float startPosY = (float) (sy + radius * Math.sin(angle));
        canvas.drawLine(startPosX, startPosY, arrowPosX, arrowPosY, paint);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(arrowPosX, arrowPosY);
        path.lineTo(
                arrowPosX - arrowHeadSize * (float) Math.cos(
                        angle - ((arrowHeadAngle / 180f * Math.PI) / 2)),
                arrowPosY - arrowHeadSize * (float) Math.sin(
                        angle - ((arrowHeadAngle / 180f * Math.PI) / 2)));

        path.lineTo(
                arrowPosX - arrowHeadSize * (float) Math.cos(
                        angle + ((arrowHeadAngle / 180f * Math.PI) / 2)),
                arrowPosY - arrowHeadSize * (float) Math.sin(
                        angle + ((arrowHeadAngle / 180f * Math.PI) / 2)));

        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    public void prepare() {
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return source;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void onSeekProgress(int progress,
                                 boolean fromUser) {
        // Progress 30 gives baseRadius, and progress 60 with baseRadius 20 gives 40. The cap is
        // half the width: 150 on a 300-wide image. sourceMat must already be set.
        radius = (int) (baseRadius * progress / 30f);
        if (radius >= sourceMat.width() / 2) {
            radius = sourceMat.width() / 2;
        }
        needsUpdate = false;
        notifyRectChanged(null);
        Logger.log("seekBar progress_log1: %s, radius %s", progress, radius);
    }

    private boolean isTouchInside(int x,
                                  int y) {
        if (FaceEditState.getInstance().currentBitmap == null) {
            return false;
        }

        // Bitmap 1001 × 2001 in a 1000 × 1500 view: w 1000, h 2000 and scale 0.75. Integer 1500 ×
        // 14 / 15 gives 1400, and 1400 / 0.75 gives 1866, so the rectangle is (0, 0, 1000, 1866).
        if (hitRect == null) {
            int w = FaceEditState.getInstance().currentBitmap.getWidth() - 1;
            int h = FaceEditState.getInstance().currentBitmap.getHeight() - 1;

            int vw = imageView.getWidth();
            int vh = imageView.getHeight();

            float scale = Math.min((float) vw / (float) w, (float) vh / (float) h);

            hitRect = new Rect(0, 0, w, Math.min(h, (int) (vh * 14 / 15 / scale)));
        }
        // Rect.contains excludes the right and bottom edges, so x must stay below w and y below
        // the computed height.
        return hitRect.contains(x, y);
    }
}
