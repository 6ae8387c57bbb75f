/*
 * Whitens teeth in two modes picked by the initialized flag: when true, processRegion whitens a
 * copy of the source through the engine at strength zoom; when false, it mixes the source with a
 * whitened image through a user-painted mask inside the dirty region. setSource must run before
 * painting or apply, since it builds whiteningMap, strokeMask and mask. Touches are collected on
 * the UI thread and stamped into mask on a worker thread once the finger lifts; the worker then
 * sets pending, so exportRegion hands the mask out once as an 8-bit bitmap. While drawing,
 * drawOverlay shows a magnified crop in a square view.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame.FrameRenderer;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation.ViewAnimations;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;

import timber.log.Timber;

/**
 * <p>
 * TeethWhitenTool class.
 * </p>
 */
public class TeethWhitenTool extends MatImageTool implements ToolListener
{
    /**
     * Stays -1 only until the constructor reads the slider radius; setQuality recomputes it. It is
     * the stamp radius and trail width, and half of it is the dot radius.
     */
    private int brushSize = -1;
    private final Context context;

    /**
     * 8-bit mask of the brush strokes.
     */
    private Mat strokeMask;

    /**
     * Whitened version of the source image.
     */
    private Mat whiteningMap;

    /**
     * Source image converted at construction time.
     */
    private Mat smoothed;

    /**
     * Float mask of the painted teeth area.
     */
    private Mat mask;
    /**
     * Last touch position in view coordinates, read by drawOverlay to center the magnifier crop
     * and place the dot.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * True from finger down until it lifts; drawOverlay builds the magnifier only while it is set.
     */
    private boolean drawing = false;
    private TrailView trailView;
    /**
     * Volatile because the stamping worker clears it while onTouch reads it on the UI thread.
     */
    private volatile boolean busy = false;
    /**
     * Points stamped directly, without interpolation, when the finger lifts; the move events'
     * samples all go to historyPoints.
     */
    private ArrayList<PointF> pendingPoints = new ArrayList<PointF>();
    /**
     * Each move event's batched historical samples and then its current position, in the order
     * they were taken; these are stamped with interpolation when the finger lifts.
     */
    private ArrayList<PointF> historyPoints = new ArrayList<PointF>();
    /**
     * Strokes the trail onto the downscaled magnifier bitmap, so its width is brushSize divided by
     * scale.
     */
    private Paint brushPaint = new Paint();
    /**
     * Holds touch points divided by scale so the trail lines up with the magnifier bitmap, not the
     * full image.
     */
    private Path trailPath = new Path();
    private FilterToolsBar slider;

    /**
     * Downscale factor of the magnifier preview.
     */
    private float scale = 2.5f;
    /**
     * Lets the first setQuality call skip drawing the slider's preview circle.
     */
    private boolean firstChange = true;
    /**
     * Manual-mode strength in 0..1, handed to the slider when setPreviewMode leaves automatic
     * mode.
     */
    private float intensityManual;
    private TextView label;
    /**
     * Union of every touched area since the last prepare call; getBounds clamps it before
     * returning it.
     */
    Rect dirtyRect = new Rect();
    private TouchHandler touchHandler;

    /**
     * <p>Constructor for TeethWhitenTool.</p>
     *
     * @param context      a {@link Context} object.
     * @param source       a {@link Bitmap} object.
     * @param slider       a {@link FilterToolsBar} object.
     * @param label        a {@link TextView} object.
     * @param imageView    a {@link TouchImageView} object.
     * @param trailView    a {@link TrailView} object.
     */
    public TeethWhitenTool(Context context, Bitmap source,
                           FilterToolsBar slider, TextView label, TouchImageView imageView, TrailView trailView)
    {

        // The source is converted into smoothed here and kept, because setSource later derives the
        // whitened image from it rather than from the new source.
        this.context = context;
        this.label = label;
        this.trailView = trailView;
        firstChange = true;
        overlay = EditorTool.TEETH_WHITENING_MANUAL;
        this.slider = slider;
        Mat srcMat = new Mat();
        // Pixels are read from mutable and immutable sources alike.
        Utils.bitmapToMat(source, srcMat, false);
        smoothed = new Mat();
        Imgproc.cvtColor(srcMat, smoothed, 1);
        srcMat.release();
        // Taken from the slider before any setQuality call, so stamps have a size from the first
        // touch on.
        brushSize = (int) slider.getRadius();
        touchHandler = new TouchHandler();
        // Registers this tool for its own slider callbacks (onSeekStarted, onSeekProgress,
        // onSeekFinished).
        setListener(this);
        prepare();
        // The tool starts in automatic mode, which processRegion and the seek callbacks key on.
        initialized = true;
        // Default automatic strength: 0.1 when flags[1] is set, otherwise 0.5.
        zoom = (FaceEditState.getInstance().flags[1]) ? 0.1f : 0.5f;
        intensityManual = 0.05F ;
        // A gap of -1 keeps the 0.05 default. Otherwise the gap is halved into a fraction: a gap
        // of 40 gives 40 * 0.5 / 100 = 0.2, and a gap of 250 gives 1.25, clamped to 1.0 below.
        int distanceBetweenLips = FaceEditState.getInstance().getLipGap();
        if(distanceBetweenLips != -1)
        {
            intensityManual = distanceBetweenLips * 0.5f / 100.0f;
            Timber.d("distanceBetweenLips: %s -> intensityManual %s", distanceBetweenLips, intensityManual);
            if(intensityManual > 1.0f) {
                intensityManual = 1.0f;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void prepare()
    {
        // Clears the accumulated dirtyRect so the next stroke starts a fresh area.
        dirtyRect.setEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public void onSeekFinished()
    {
        // Only automatic mode shows the value label again and redraws everything after the slider
        // is released.
        if (initialized)
        {
            ViewAnimations.fadeIn(label);
            // Invalidate
            notifyRectChanged(null);
        }
    }

    /**
     * Clamps the accumulated rect in place against the mask: a mask 640 wide turns right 700 into
     * 639. Before setSource, with no mask, the rect is returned unclamped.
     */
    @Override
    public Rect getBounds()
    {
        if (mask != null)
        {
            if (dirtyRect.left < 0)
            {
                dirtyRect.left = 0;
            }
            if (dirtyRect.top < 0)
            {
                dirtyRect.top = 0;
            }
            if (dirtyRect.right >= mask.width())
            {
                dirtyRect.right = mask.width() - 1;
            }
            if (dirtyRect.bottom >= mask.height())
            {
                dirtyRect.bottom = mask.height() - 1;
            }
            return dirtyRect;
        }
        return dirtyRect;
    }

    /** {@inheritDoc} */
    @Override
    public void setQuality(int progress)
    {
        // One slider value sets both the manual strength and the brush size. With a scaled radius
        // of 80 and progress 50, brushSize is 40, the preview circle radius 20 and the trail
        // stroke 40 / 2.5 = 16.
        intensityManual = progress / 100f;
        brushSize = (int) ((((float) slider.getScaledRadius()) / 100.f) * ((float) progress));
        if (!firstChange)
        {
            slider.drawCircle(brushSize / 2);
        }
        trailView.setTrailWidth(brushSize);
        brushPaint.setStrokeWidth(brushSize / scale);
        firstChange = false;
    }

    /** {@inheritDoc} */
    @Override
    public View.OnTouchListener getTouchListener()
    {
        return touchHandler;
    }


    /**
     * Collects touch points and paints them into the mask on a worker thread
     */
    private class TouchHandler implements View.OnTouchListener
    {
        /**
         * Last point stamped, or the finger-down point; interpolation measures each new sample
         * from here.
         */
        private float lastX;
        private float lastY;
        /**
         * Area touched by the current event only, emptied at the start of each onTouch.
         */
        private Rect dirtyArea = new Rect();

        /**
         * <p>addDirtyArea.</p>
         *
         * @param x      a float.
         * @param y      a float.
         * @param radius a float.
         */
        private void addDirtyArea(float x, float y, float radius)
        {
            // Marks a square of side 2 * radius around the point. A radius of 0 or less gives an
            // empty box, which Rect.union ignores.
            int left = (int) (x - radius);
            int top = (int) (y - radius);
            int right = (int) (x + radius);
            int bottom = (int) (y + radius);
            dirtyArea.union(left, top, right, bottom);
        }

        /**
         * <p>interpolateStamps.</p>
         *
         * @param x    a float.
         * @param y    a float.
         * @param size a float.
         */
        private void interpolateStamps(float x, float y, float size)
        {
            // Stamps evenly along the segment from the last point at a spacing of about half the
            // size. With size 20 and a move from (0,0) to (30,0), minDist is 10, nd is 3 and
            // stamps land at x = 10, 20 and 30; the start point itself is not stamped.
            float minDist = size / 2.0f;
            float dx = x - lastX;
            float dy = y - lastY;
            float dist = (float) Math.hypot(dx, dy);
            // Moves no farther than minDist draw nothing and leave lastX/lastY in place, so short
            // moves add up until the spacing is exceeded. A size of 0 draws nothing, as a spacing
            // of 0 would give endless stamps.
            if (minDist > 0 && dist > minDist)
            {
                int nd = (int) (dist / minDist);
                for (int i = 1; i <= nd; ++i)
                {
                    drawStamp(lastX + dx * (float) i / (float) nd, lastY + dy * (float) i / (float) nd, size);
                }
                lastX = x;
                lastY = y;
            }
        }

        /**
         * <p>drawStamp.</p>
         *
         * @param x      a float.
         * @param y      a float.
         * @param radius a float.
         */
        private void drawStamp(float x, float y, float radius)
        {
            // Before setSource there is no mask, so stamps are dropped. The inherited mode picks
            // painting (0) or erasing (any other value), and both native calls get the float mask
            // and strokeMask.
            if (mask == null)
                return;
            if (mode == 0)
            {
                JniTools.teethWhitenDrawToMask(mask.getNativeObjAddr(), strokeMask.getNativeObjAddr(), radius, (int) x, (int) y);
            }
            else
            {
                JniTools.teethWhitenEraseToMask(mask.getNativeObjAddr(), strokeMask.getNativeObjAddr(), radius, (int) x, (int) y);
            }
            addDirtyArea(x, y, radius);
        }


        /**
         * Returns false while busy, so touches during stamping are not consumed and add no points.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean result = false;
            if (busy)
                return false;
            dirtyArea.setEmpty();
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    // The finger-down point seeds the interpolation start and the magnifier trail
                    // but is not itself stamped.
                    lastX = event.getX();
                    lastY = event.getY();
                    drawing = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    trailPath.reset();
                    trailView.path.reset();
                    trailView.setVisibility(View.VISIBLE);
                    trailView.setTrailWidth(brushSize);
                    // The magnifier trail follows the finger in scaled coordinates, while
                    // trailView's path follows FaceEditState's center instead.
                    trailPath.moveTo(event.getX() / scale, event.getY() / scale);
                    trailView.path.moveTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    drawing = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    // Move events batch several samples; adding every historical one keeps fast
                    // strokes from leaving gaps between stamps.
                    int hs = event.getHistorySize();
                    for (int i = 0; i < hs; ++i)
                    {
                        historyPoints.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    historyPoints.add(new PointF(event.getX(), event.getY()));
                    FaceEditState.getInstance().squareImageView.setVisibility(View.VISIBLE);
                    trailPath.lineTo(event.getX() / scale, event.getY() / scale);
                    trailView.path.lineTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    ViewAnimations.fadeOutWithDuration(trailView, 300);
                    drawing = false;
                    // Stamping runs off the UI thread and busy, set before it starts, blocks new
                    // touches meanwhile. Setting pending and invalidating are posted to the main
                    // looper, and exportRegion relies on that flag.
                    busy = true;
                    // The worker first interpolates through all move samples, then stamps the
                    // directly stamped points, posts the redraw and only then clears the lists and
                    // busy.
                    Thread displayTread = new Thread(() -> {
                        for (int i = 0; i < historyPoints.size(); ++i)
                        {
                            interpolateStamps(historyPoints.get(i).x, historyPoints.get(i).y, brushSize);
                        }
                        for (int i = 0; i < pendingPoints.size(); ++i)
                        {
                            drawStamp(pendingPoints.get(i).x, pendingPoints.get(i).y, brushSize);
                        }
                        new Handler(context.getMainLooper()).post(() -> {
                            pending = true;
                            notifyRectChanged(null);
                        });
                        pendingPoints.clear();
                        historyPoints.clear();
                        busy = false;
                    });
                    displayTread.start();
                    // Runs on the UI thread right after the worker starts, so the magnifier hides
                    // before stamping ends.
                    FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);
                }
            }
            // Each event, finger up included, marks the brush area around its current point:
            // brushSize 40 at (100,100) gives (60,60)-(140,140).
            addDirtyArea(event.getX(), event.getY(), brushSize);
            if (dirtyArea.isEmpty())
            {
                return result;
            }
            result = true;
            // dirtyRect accumulates across events until prepare clears it.
            dirtyRect.union(dirtyArea);
            // Requests a redraw of just this event's area, while dirtyRect keeps the running
            // total.
            notifyRectChanged(dirtyArea);
            trailView.invalidate();
            return result;
        }
    }

    /**
     * <p>setMask.</p>
     *
     * @param source a {@link Bitmap} object.
     */
    @Override
    public void updateBitmap(Bitmap source)
    {
        // Writes into the existing mask, so it needs setSource to have run first. It reverses
        // exportRegion, turning an 8-bit bitmap back into the float mask.
        Utils.bitmapToMat(source, this.mask, false);
        Imgproc.cvtColor(this.mask, this.mask, 11);
        this.mask.convertTo(this.mask, CvType.CV_32FC1);
        // Scales by 1/256, so byte 255 becomes about 0.996. exportRegion reverses this with a
        // factor of 256.
        Core.multiply(this.mask, new Scalar(0.00390625), this.mask);
    }

    /** {@inheritDoc} */
    @Override
    public Bitmap apply(Bitmap dest)
    {
        // The size and type check reads sourceBitmap, so the tool must have a source by this
        // point.
        if (!dest.isMutable())
        {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (dest.getWidth() != sourceBitmap.getWidth() || dest.getHeight() != sourceBitmap.getHeight() || !dest.getConfig().equals(sourceBitmap.getConfig()))
        {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }
        // mask exists only after setSource, so apply before that fails here.
        if (sourceBitmap == null || mask == null)
        {
            throw new IllegalStateException("Tool not initialized");
        }
        // Merges the original image with the painted mask into resultMat before it is copied out.
        JniTools.teethWhitenMergeMask(sourceMat.getNativeObjAddr(), mask.getNativeObjAddr(), resultMat.getNativeObjAddr());
        // A destination whose size differs from the result is replaced by a rescaled bitmap, so
        // callers must use the returned bitmap.
        if (dest.getWidth() != resultMat.width() || dest.getHeight() != resultMat.height())
        {
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, dest);
        return dest;
    }

    /** {@inheritDoc} */
    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError
    {
        ((Activity) context).runOnUiThread(() -> slider.setZoom(zoom, false));
        // sourceMat is read only after super.setSource has run, so that call must stay first.
        super.setSource(source);
        whiteningMap = sourceMat.clone();
        Mat soft = sourceMat.clone();
        Mat smooth = smoothed.clone();
        // The analysis runs on throwaway clones, released right after, so neither smoothed nor
        // sourceMat is changed by it.
        SelfixApp.getEngine().analyzeTeeth(smooth.getNativeObjAddr(), soft.getNativeObjAddr());
        soft.release();
        smooth.release();
        // whiteningMap starts as a copy of the source and is filled from smoothed, giving the
        // fully whitened image that manual mode mixes in.
        JniTools.teethWhitenMapImage(smoothed.getNativeObjAddr(), whiteningMap.getNativeObjAddr());
        // mask starts at zero, meaning nothing painted yet. strokeMask is created at zero and then
        // set to 100 everywhere.
        strokeMask = new Mat(sourceMat.size(), CvType.CV_8UC1, new Scalar(0.0));
        mask = new Mat(sourceMat.size(), CvType.CV_32FC1, new Scalar(0.0));
        strokeMask.setTo(new Scalar(100.0));
        // The trail paint is set up here so its width matches the brush size current at source
        // time.
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(Color.WHITE);
        brushPaint.setAlpha(100);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeWidth((float) brushSize / scale);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /* {@inheritDoc} */
    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix)
    {
        // To draw brush trail
        super.drawOverlay(canvas, matrix);
        // Rebuilt on every draw while the finger is down: resultMat is shrunk by scale, the trail
        // is drawn on it, and the crop around the touch is scaled by the same factor. A 1000x800
        // result becomes 400x320, and a crop x of 250 becomes 100.
        if (drawing)
        {
            canvas.concat(matrix);
            org.opencv.core.Rect cropRect = FrameRenderer.calculateCropRect(resultMat, touchX, touchY);
            int w = FaceEditState.getInstance().squareImageView.getWidth();
            int h = w;
            Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
            Mat tempMat = new Mat();
            Imgproc.resize(resultMat, tempMat,
                    new Size(resultMat.width() / scale, resultMat.height() / scale));
            Bitmap bmp = Bitmap.createBitmap(tempMat.width(), tempMat.height(), conf); // this creates a MUTABLE bitmap
            Utils.matToBitmap(tempMat, bmp);
            tempMat.release();
            cropRect.x = (int) (cropRect.x / scale);
            cropRect.y = (int) (cropRect.y / scale);
            cropRect.width = (int) (cropRect.width / scale);
            cropRect.height = (int) (cropRect.height / scale);
            Canvas tempCanvas = new Canvas(bmp); // draw path on the bmp
            tempCanvas.drawPath(trailPath, brushPaint);

            Bitmap frameToDraw = Bitmap.createBitmap(bmp, cropRect.x, cropRect.y, cropRect.width, cropRect.height);
            bmp.recycle();
            // The crop is stretched to a square as wide as the magnifier view before the rounded
            // frame is added.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(frameToDraw, w, h, true);
            frameToDraw.recycle();
            Bitmap cb = FrameRenderer.addRoundedFrame(scaledBitmap, context);
            FaceEditState.getInstance().squareImageView.setImageBitmap(cb);
            scaledBitmap.recycle();
            // Drawn on the canvas after concat, so the touch point goes through the view matrix.
            FrameRenderer.drawDot(canvas, touchX, touchY, brushSize / 2);
        }
    }


    /** {@inheritDoc} */
    @Override
    public Mat processRegion(Mat src,
            Mat dst, org.opencv.core.Rect dirtyRect)
    {
        // Does nothing and returns dst unchanged until src, dst, whiteningMap and mask all exist.
        if (src != null && dst != null && whiteningMap != null && this.mask != null && dst != null)
        {

            // The smallest width and height over all four Mats, so the submats below fit in each
            // one.
            int mw = Math.min(Math.min(Math.min(src.width(), whiteningMap.width()),
                    this.mask.width()), dst.width());
            int mh = Math.min(Math.min(Math.min(src.height(), whiteningMap.height()),
                    this.mask.height()), dst.height());

            int maxWidth = mw;
            int minWidth = 0;
            int maxHeight = mh;
            int minHeight = 0;
            // Turns the rect into inclusive corners: x 10 with width 5 gives x0 10 and x1 14.
            int x0 = dirtyRect.x;
            int y0 = dirtyRect.y;
            int x1 = dirtyRect.width + x0 - 1;
            int y1 = dirtyRect.height + y0 - 1;
            if (x0 < 0)
            {
                x0 = minWidth;
            }
            else if (x0 >= maxWidth)
            {
                x0 = maxWidth - 1;
            }
            if (y0 < 0)
            {
                y0 = minHeight;
            }
            else if (y0 >= maxHeight)
            {
                y0 = maxHeight - 1;
            }
            if (x1 < 0)
            {
                x1 = minWidth;
            }
            // With a limit of 100, x 90 and width 20 give x1 109, clamped to 99, so the width
            // becomes 10.
            if (x1 >= maxWidth)
            {
                x1 = maxWidth - 1;
            }
            if (y1 < 0)
            {
                y1 = minHeight;
            }
            if (y1 >= maxHeight)
            {
                y1 = maxHeight - 1;
            }
            if (x0 > x1)
            {
                int swap = x1;
                x1 = x0;
                x0 = swap;
            }
            if (y0 > y1)
            {
                int swap = y1;
                y1 = y0;
                y0 = swap;
            }
            // The clamped rect is written back into the caller's object as well as used here.
            dirtyRect.x = x0;
            dirtyRect.y = y0;
            dirtyRect.width = (x1 - x0 + 1);
            dirtyRect.height = (y1 - y0 + 1);
            // Automatic mode whitens a full copy at strength zoom. Manual mode blends only the
            // dirty region of dst through the painted mask.
            if (initialized)
            {
                // Automatic mode releases dst and returns a new clone of src whitened at strength
                // zoom.
                if (!dst.empty() && !src.empty() && !whiteningMap.empty())
                {
                    dst.release();
                    dst = src.clone();
                    SelfixApp.getEngine().whitenTeeth(dst.getNativeObjAddr(), zoom);
                }
            }
            else
            {
                // Manual mode changes dst in place, only inside the clamped dirty region.
                JniTools.teethWhitenMixing(src.submat(dirtyRect).getNativeObjAddr(), whiteningMap.submat(dirtyRect).getNativeObjAddr(), this.mask.submat(dirtyRect).getNativeObjAddr(), dst.submat(dirtyRect).getNativeObjAddr());
            }
        }
        return dst;
    }

    /** {@inheritDoc} */
    @Override
    public void setPreviewMode(boolean showOriginalPreview)
    {

        // The flag both switches the mode and, when a face was found, loads that mode's strength
        // into the slider.
        initialized = showOriginalPreview;
        if (FaceEditState.getInstance().getFaceCount() <= 0)
            return;
        if (showOriginalPreview)
        {
            slider.setZoom(zoom, true);
        }
        else
        {
            slider.setZoom(intensityManual, true);
        }
    }

    /**
     * Hands out the mask once per finished stroke: pending is cleared first, so further calls
     * return null until the worker sets it again.
     */
    @Override
    public Bitmap exportRegion(Rect dirtyRect) {
        Bitmap result = null;
        if (pending) {
            pending = false;
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            if(mask == null){
                return null;
            }
            Mat processingMask = mask.clone();
            // Undoes the 1/256 scaling from updateBitmap; the 8-bit conversion saturates, so 1.0
            // becomes 256 and ends up as 255.
            Core.multiply(processingMask, new Scalar(256.0), processingMask);

            processingMask.convertTo(processingMask, CvType.CV_8UC1);
            try {
                // A null or zero-sized rect exports the whole mask; otherwise each edge is clamped
                // into the mask, with values beyond the size dropped to size - 1.
                if (dirtyRect != null && dirtyRect.width() != 0 && dirtyRect.height() != 0) {
                    if (dirtyRect.left < 0)
                    {
                        dirtyRect.left = 0;
                    }
                    else if (dirtyRect.left > processingMask.width())
                    {
                        dirtyRect.left = (int) processingMask.width() - 1;
                    }
                    if (dirtyRect.top < 0)
                    {
                        dirtyRect.top = 0;
                    }
                    else if (dirtyRect.top > processingMask.height())
                    {
                        dirtyRect.top = (int) processingMask.height() - 1;
                    }
                    if (dirtyRect.right < 0)
                    {
                        dirtyRect.right = 0;
                    }
                    else if (dirtyRect.right > processingMask.width())
                    {
                        dirtyRect.right = (int) processingMask.width() - 1;
                    }
                    if (dirtyRect.bottom < 0)
                    {
                        dirtyRect.bottom = 0;
                    }
                    else if (dirtyRect.bottom > processingMask.height())
                    {
                        dirtyRect.bottom = (int) processingMask.height() - 1;
                    }

                    // Reversed edges are swapped so the width and height given to submat are not
                    // negative.
                    if (dirtyRect.left >= dirtyRect.right)
                    {
                        int right = dirtyRect.right;
                        dirtyRect.right = dirtyRect.left;
                        dirtyRect.left = right;
                    }
                    if (dirtyRect.top >= dirtyRect.bottom)
                    {
                        int bottom = dirtyRect.bottom;
                        dirtyRect.bottom = dirtyRect.top;
                        dirtyRect.top = bottom;
                    }
                    Mat dirtyMat = processingMask.submat(new org.opencv.core.Rect(dirtyRect.left, dirtyRect.top, dirtyRect.width(), dirtyRect.height()));
                    // A region that ends up with no pixels leaves result null.
                    if (dirtyMat != null && dirtyMat.width() > 0 && dirtyMat.height() > 0) {
                        result = Bitmap.createBitmap(dirtyMat.width(), dirtyMat.height(), conf); // this creates a MUTABLE bitmap
                        Utils.matToBitmap(dirtyMat, result);
                    }
                } else {
                    result = Bitmap.createBitmap(mask.width(), mask.height(), conf); // this creates a MUTABLE bitmap
                    Utils.matToBitmap(processingMask, result);

                }
            } catch (OutOfMemoryError e) {
                Timber.e(e);
            }
            processingMask.release();
        }
        return result;
    }


    /**
     * Only automatic mode takes slider progress as its strength, as a fraction: progress 35 gives
     * zoom 0.35.
     */
    @Override
    public void onSeekProgress(int progress, boolean estimating) {
        if (initialized) {
            zoom = progress / 100.0f;
            label.setText(String.valueOf(progress));
        }
    }

    /**
     * Hides the value label while dragging, paired with the fade-in in onSeekFinished.
     */
    @Override
    public void onSeekStarted() {
        if (initialized) {
            ViewAnimations.fadeOut(label);
        }
    }
}
