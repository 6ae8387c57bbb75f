/*
 * Lets the user brush a smoothing or details effect onto chosen parts of a photo. setSource turns
 * the source into an RGB Mat and runs the engine's prepare step. It also renders a fully filtered
 * copy through parentFilter and allocates an empty ALPHA_8 mask. BrushTouchListener gathers stroke
 * samples and, on release, paints soft dabs into that mask on a worker thread. applyInRect then
 * blends source and filtered copy through the mask. The inherited initialized flag switches
 * between a whole-image strength preview, where the seekbar drives zoom, and brushing, where it
 * drives brush size through offset.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation.ViewAnimations;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame.FrameRenderer;

/**
 * The constructor passes this object to setListener, so the ToolListener callbacks below are its
 * own.
 */
public class MaskBrushTool extends ImageTool implements ToolListener
{
    private Context context;
    // 视图
    private TouchImageView imageView;
    private TrailView trailView;
    // 界面元素
    private TextView label;
    // 原始图像
    private Bitmap sourceBitmap;
    // 结果图像
    private Bitmap filteredBitmap;
    // 显示图像
    private Bitmap displayBitmap;
    // 包含了操作轨迹的图像
    private Bitmap drawMask;
    private BrushTouchListener touchListener;
    // 原始图像的 Mat
    private Mat sourceMat;
    /**
     * Used only inside setSource: it renders the filtered copy over the full image and is recycled
     * straight after.
     */
    private ImageTool parentFilter;
    /**
     * Starts at -1 and is set from the seekbar in the constructor. paintCircle uses it as the dab
     * radius, and markDirty uses it as the half-size of the redraw square.
     */
    private int brushRadius = -1;
    private int imageWidth;
    private int imageHeight;
    /**
     * Chooses the lighter positive colour set in paintCircle when adding to the mask.
     */
    private boolean smoothMode = false;
    /**
     * Last touch position. drawOverlay centres the magnifier crop and the brush dot on it, as
     * image pixels.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * True from ACTION_DOWN or MOVE until ACTION_UP; drawOverlay draws the magnifier only while it
     * is set.
     */
    private boolean drawing = false;

    /**
     * True adds to the mask and false erases it. It is recomputed from the inherited mode on every
     * ACTION_DOWN.
     */
    protected boolean paintMode = true;

    /**
     * Union of every redraw square since prepare. getBounds clamps it to the mask before returning
     * it.
     */
    Rect dirtyRect = new Rect();

    // 控制SeekBar
    private FilterToolsBar seekBarControl;

    /**
     * Samples from ACTION_MOVE, kept until ACTION_UP paints them on the worker thread and clears
     * both lists.
     */
    private ArrayList<PointF> touchPoints = new ArrayList<>();
    private ArrayList<PointF> historyPoints = new ArrayList<>();

    private Paint maskPaint = new Paint();
    private Path strokePath = new Path();
    /**
     * strokePath coordinates and maskPaint stroke width are both divided by this value, so they
     * stay in one shrunken space.
     */
    private float scaleFactor = 2.5f;
    /**
     * Set while the worker thread paints; onTouch drops every event until it is reset.
     */
    private boolean processing = false;
    /**
     * Set by setSource so that only the first setQuality call after it redraws the seekbar circle.
     */
    private boolean ready = true;

    /**
     * RadialGradient stops with no positions, so they are spread evenly from centre to rim. Only
     * alpha survives on the ALPHA_8 mask, and the last stop is transparent so each dab fades out
     * at its edge. The positive set is lighter than the erase set.
     */
    private final int[] positiveBrushColors = {0x28000000, 0x10000000, 0x00000000};
    private final int[] eraseBrushColors = {0x80000000, 0x30000000, 0x00000000};

    public MaskBrushTool(Context context, ImageTool parentFilter, EditorTool toolType, boolean smooth, FilterToolsBar seekBar, TextView label, TouchImageView imageView, TrailView trailView)
    {
        this.context = context;
        this.imageView = imageView;
        this.trailView = trailView;
        this.label = label;
        this.parentFilter = parentFilter;
        this.overlay = toolType;
        this.smoothMode = smooth;
        // SeekBar
        this.seekBarControl = seekBar;
        // Raw radius from the seekbar; setQuality and onSeekProgress later replace it with a
        // progress-scaled value.
        this.brushRadius = (int) seekBarControl.getRadius();

        setListener(this);
        // Empties dirtyRect, so no bounds exist before the first stroke.
        prepare();

        this.touchListener = new BrushTouchListener();
    }

    @Override
    public void prepare()
    {
        dirtyRect.setEmpty();
    }

    @Override
    public void setQuality(int quality)
    {
        // With scaledRadius 200 and quality 30, offset is 0.3 and brushRadius 60. The circle is
        // then drawn at 30 and the stroke width is 60 / 2.5 = 24.
        offset = (float) quality / 100;
        brushRadius = (int) ((float) seekBarControl.getScaledRadius() / 100 * quality);
        if (ready)
        {
            seekBarControl.drawCircle(brushRadius / 2);
            ready = false;
        }
        trailView.trailWidth = brushRadius;
        maskPaint.setStrokeWidth(brushRadius / scaleFactor);
    }

    @Override
    public void onSeekFinished()
    {
        // Only in strength preview: shows the label and asks for a redraw with a null rect once
        // the new zoom is set.
        if (initialized)
        {
            ViewAnimations.showWithAnticipate(label);
            notifyRectChanged(null);
        }
    }

    @Override
    public Rect getBounds()
    {
        // With no mask yet the rect is returned as it is, without clamping.
        if (drawMask == null)
        {
            return dirtyRect;
        }

        // Clamps to the mask: left and top to 0, right and bottom to the last pixel index, width-1
        // and height-1.
        if (dirtyRect.left < 0)
        {
            dirtyRect.left = 0;
        }
        if (dirtyRect.top < 0)
        {
            dirtyRect.top = 0;
        }
        if (dirtyRect.right >= drawMask.getWidth())
        {
            dirtyRect.right = drawMask.getWidth() - 1;
        }
        if (dirtyRect.bottom >= drawMask.getHeight())
        {
            dirtyRect.bottom = drawMask.getHeight() - 1;
        }

        return dirtyRect;
    }

    @Override
    public View.OnTouchListener getTouchListener()
    {
        return touchListener;
    }

    @Override
    public void recycle()
    {
        super.recycle();
        if (drawMask != null && !drawMask.isRecycled())
        {
            drawMask.recycle();
            drawMask = null;
        }

        if (filteredBitmap != null && !filteredBitmap.isRecycled())
        {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }

        // sourceBitmap came in through setSource, so it is only dropped here, not recycled.
        if (sourceMat != null && !sourceMat.empty())
        {
            sourceMat.release();
        }
        sourceBitmap = null;

        Logger.info("memory has been cleared");
    }

    @Override
    public void onSeekProgress(int progress, boolean fromUser)
    {
        // In preview the seekbar sets strength: progress 45 gives zoom 0.45 and label "45".
        // Otherwise it sets brush size, as in setQuality.
        if (initialized)
        {
            zoom = (float) progress / 100;
            label.setText(String.valueOf(progress));
        } else
        {
            offset = (float) progress / 100;
            brushRadius = (int) ((float) seekBarControl.getScaledRadius() / 100 * progress);

            seekBarControl.drawCircle(brushRadius / 2);
            trailView.trailWidth = brushRadius;
            maskPaint.setStrokeWidth(brushRadius / scaleFactor);
        }
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError
    {
        // Each new source starts in strength preview mode.
        initialized = true;

        // The default strength for SMOOTH follows the face area ratio: 0.2 gives 0.3, 0.1 gives
        // 0.15 and 0.05 gives 0.06. flags[2] then overrides any of these to 0.1.
        if (overlay == EditorTool.SMOOTH)
        {
            // 平滑
            if (FaceEditState.getInstance().getFaceAreaRatio() >= 0.15)
            {
                zoom = 0.3f;
            } else if (FaceEditState.getInstance().getFaceAreaRatio() >= 0.08)
            {
                zoom = 0.15f;
            } else
            {
                zoom = 0.06f;
            }

            if (FaceEditState.getInstance().flags[2])
            {
                zoom = 0.1f;
            }

        } else
        {
            zoom = FaceEditState.getInstance().flags[3] ? 0.1f : 0.5f;
        }

        // Starting brush-size fraction, which the seekbar shows after setPreviewMode(false).
        offset = 0.3f;
        if (overlay == EditorTool.SMOOTH || overlay == EditorTool.DETAILS_FILTER) {
            offset = 0.15f;
        }
        ((Activity) context).runOnUiThread(() -> seekBarControl.setZoom(zoom, false));
        ready = true;

        sourceBitmap = source;
        // Until applyInRect runs, the magnifier samples the untouched source.
        displayBitmap = sourceBitmap;

        // sourceMat is kept unmodified after this point; every engine call below works on a clone.
        sourceMat = new Mat();
        // Drops the alpha channel, so the engine and every later clone get 3-channel RGB.
        Utils.bitmapToMat(sourceBitmap, sourceMat);
        Imgproc.cvtColor(sourceMat, sourceMat, Imgproc.COLOR_RGBA2RGB);

        // prepare runs on a clone so sourceMat stays as converted. Only SMOOTH and DETAILS_FILTER
        // have a prepare step.
        Mat temp = sourceMat.clone();
        if (temp != null && !temp.empty())
        {
            if (overlay == EditorTool.SMOOTH)
            {
                SelfixApp.getEngine().prepareSmooth(temp.getNativeObjAddr());
            } else if (overlay == EditorTool.DETAILS_FILTER)
            {
                SelfixApp.getEngine().prepareDetails(temp.getNativeObjAddr());
            }
        }

        if (temp != null)
        {
            temp.release();
        }

        // Bounds that drawOverlay uses to clamp the magnifier square.
        imageWidth = displayBitmap.getWidth();
        imageHeight = displayBitmap.getHeight();

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(100);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeWidth(brushRadius / scaleFactor);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        try
        {
            // The old filtered copy is freed before a new one is made, so two full-size copies
            // never exist at once.
            if (filteredBitmap != null && !filteredBitmap.isRecycled())
            {
                filteredBitmap.recycle();
                filteredBitmap = null;
                System.gc();
            }

            // The copy is mutable and matches the source's size and config, which the target of
            // parentFilter.applyInRect needs.
            filteredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

            long maxMemoryKb = Runtime.getRuntime().maxMemory() / 1024;
            Logger.info("before filter Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB" + "/" + maxMemoryKb + "KB");
            parentFilter.setSource(sourceBitmap);
            filteredBitmap = parentFilter.applyInRect(filteredBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()));
            maxMemoryKb = Runtime.getRuntime().maxMemory() / 1024;
            Logger.info("after filter Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB" + "/" + maxMemoryKb + "KB");
            // apply 过就不需要了
            parentFilter.recycle();
            maxMemoryKb = Runtime.getRuntime().maxMemory() / 1024;
            Logger.info("after recycle Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB" + "/" + maxMemoryKb + "KB");

            if (drawMask != null && !drawMask.isRecycled())
            {
                drawMask.recycle();
            }

            // Same size as the source and zeroed, so nothing is painted yet. pending lets the
            // first exportRegion return this empty mask.
            drawMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            drawMask.eraseColor(0);
            pending = true;
        } catch (IllegalStateException e)
        {
            Logger.error(e);
        }
    }

    @Override
    public void updateBitmap(Bitmap bitmap) {
        // Needs an existing mask. The mutable copy keeps the caller's bitmap separate and lets
        // maskCanvas draw on it.
        drawMask.recycle();
        drawMask = bitmap.copy(bitmap.getConfig(), true);
    }

    @Override
    public void onSeekStarted()
    {
        if (initialized)
        {
            ViewAnimations.showWithOvershoot(label);
        }
    }

    @Override
    public Bitmap applyInRect(Bitmap destImage, Rect rect)
    {
        // The destination must be mutable and match the source's size and config.
        if (!destImage.isMutable())
        {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        } else if (destImage.getWidth() != sourceBitmap.getWidth() || destImage.getHeight() != sourceBitmap.getHeight() || !destImage.getConfig().equals(sourceBitmap.getConfig()))
        {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        } else if (sourceBitmap == null)
        {
            throw new IllegalStateException("Tool not initialized");
        } else
        {
            // Preview mode ignores rect: the whole image is redrawn from a clone of sourceMat at
            // strength zoom. Any other overlay leaves destImage unchanged.
            if (initialized)
            {
                if (overlay == EditorTool.SMOOTH)
                {
                    Mat temp = sourceMat.clone();
                    SelfixApp.getEngine().applySmooth(temp.getNativeObjAddr(), zoom);
                    Utils.matToBitmap(temp, destImage);

                    temp.release();
                } else if (overlay == EditorTool.DETAILS_FILTER)
                {
                    Mat temp = sourceMat.clone();
                    SelfixApp.getEngine().applyDetails(temp.getNativeObjAddr(), zoom);
                    Utils.matToBitmap(temp, destImage);

                    temp.release();
                }
            } else
            {
                // Brush mode only redraws rect. The source is drawn first, then masked pixels are
                // cut out, and the filtered copy fills the holes.
                Canvas canvas = new Canvas(destImage);
                try
                {
                    canvas.drawBitmap(sourceBitmap, rect, rect, null);

                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);

                    // DST_OUT scales destination alpha by one minus mask alpha; a mask alpha of
                    // 128 leaves about half.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    if (drawMask != null)
                    {
                        canvas.drawBitmap(drawMask, rect, rect, paint);
                    }

                    // DST_ATOP fills the removed alpha from the filtered copy. For opaque images,
                    // a half-cut pixel ends up about half source and half filtered.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                    Logger.debug("filteredImage.isRecycled()? %s", filteredBitmap.isRecycled());
                    canvas.drawBitmap(filteredBitmap, rect, rect, paint);
                } catch (RuntimeException e)
                {
                    Logger.error(e);
                }
            }
            // Keeps the last result so the magnifier shows what the user currently sees.
            displayBitmap = destImage;

            return destImage;
        }
    }

    @Override
    public Bitmap apply(Bitmap destImage)
    {
        if (!destImage.isMutable())
        {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        } else if (destImage.getWidth() != sourceBitmap.getWidth() || destImage.getHeight() != sourceBitmap.getHeight() || !destImage.getConfig().equals(sourceBitmap.getConfig()))
        {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        } else if (sourceBitmap == null)
        {
            throw new IllegalStateException("Tool not initialized");
        } else
        {
            // Same blend as brush mode, but white stands in for the filtered copy, so painted
            // areas show as a white tint over the source.
            Bitmap whiteBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), destImage.getConfig());
            whiteBitmap.eraseColor(Color.WHITE);

            Canvas canvas = new Canvas(destImage);
            Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            canvas.drawBitmap(sourceBitmap, rect, rect, null);

            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (drawMask != null)
            {
                canvas.drawBitmap(drawMask, rect, rect, paint);
            }

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawBitmap(whiteBitmap, rect, rect, paint);
            whiteBitmap.recycle();

            return destImage;
        }
    }

    @Override
    public Bitmap exportRegion(Rect rect)
    {
        // One-shot: pending is cleared before the copy is made, so a second call returns null
        // until a stroke finishes or setSource runs again.
        if (pending)
        {
            pending = false;
            if (drawMask != null)
            {
                try
                {
                    // A null rect, or one of zero width or height, exports the whole mask.
                    if (rect != null && rect.width() != 0 && rect.height() != 0)
                    {
                        return BitmapCrop.cropBitmap(drawMask, rect);
                    } else
                    {
                        return drawMask.copy(drawMask.getConfig(), true);
                    }
                } catch (Exception e)
                {
                    Logger.error(e);
                    return null;
                }
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    @Override
    public void setPreviewMode(boolean preview)
    {
        // Reuses initialized as the mode switch, then shows zoom or offset on the seekbar to
        // match.
        initialized = preview;
        if (preview)
        {
            seekBarControl.setZoom(zoom, true);
        } else
        {
            seekBarControl.setZoom(offset, true);
        }
        notifyRectChanged(null);
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix screenMatrix)
    {
        super.drawOverlay(canvas, screenMatrix);
        if (drawing)
        {
            canvas.concat(screenMatrix);
            // Magnifier half-size is 1/24 of the shorter side. For 1200x1600 it is 50, giving a
            // 100x100 square.
            int r = Math.min(imageWidth, imageHeight) / 24;
            org.opencv.core.Rect area = new org.opencv.core.Rect(touchX - r, touchY - r, 2 * r, 2 * r);

            // The corners are pushed inside the image. A touch at (20, 30) with r 50 gives (0, 0)
            // to (100, 100), so the square keeps its full size at the edges.
            org.opencv.core.Point tl = area.tl();
            org.opencv.core.Point br = area.br();

            // 将放大区域限制在图像范围内
            tl.x = Math.min(Math.max(0, tl.x), imageWidth - 2 * r);
            tl.y = Math.min(Math.max(0, tl.y), imageHeight - 2 * r);
            br.x = Math.min(Math.max(2 * r, br.x), imageWidth);
            br.y = Math.min(Math.max(2 * r, br.y), imageHeight);

            area = new org.opencv.core.Rect(tl, br);

            // Turns the corners into inclusive pixel bounds inside the bitmap before cropping.
            int x = area.x;
            int y = area.y;
            int maxX = x + area.width - 1;
            int maxY = y + area.height - 1;
            if (x < 0)
            {
                x = 0;
            }
            if (y < 0)
            {
                y = 0;
            }
            if (maxX >= imageWidth)
            {
                maxX = imageWidth - 1;
            }
            if (maxY >= imageHeight)
            {
                maxY = imageHeight - 1;
            }

            area.x = x;
            area.y = y;
            area.width = maxX - x + 1;
            area.height = maxY - y + 1;

            // Crops from displayBitmap and scales it to the width of squareImageView, in both
            // directions.
            Bitmap imagePortion = Bitmap.createBitmap(displayBitmap, area.x, area.y, area.width, area.height);
            int size = FaceEditState.getInstance().squareImageView.getWidth();
            Bitmap sizedPortion = Bitmap.createScaledBitmap(imagePortion, size, size, true);

            Bitmap roundedPortion = FrameRenderer.addRoundedFrame(sizedPortion, context);
            if (roundedPortion != null)
            {
                FaceEditState.getInstance().squareImageView.setImageBitmap(roundedPortion);
            }

            FaceEditState.getInstance().squareImageView.setImageBitmap(roundedPortion);
            sizedPortion.recycle();

            // Drawn after concat, so touchX and touchY are mapped from image space to the screen.
            FrameRenderer.drawDot(canvas, touchX, touchY, brushRadius);
        }
    }

    /**
     * Collects touch samples and paints them into drawMask as interpolated radial dabs once the
     * finger lifts.
     */
    private class BrushTouchListener implements View.OnTouchListener
    {
        // paint connected points smoothly
        private float lastX, lastY;
        /**
         * Rebuilt on every event so it always targets the current drawMask, including one swapped
         * in by updateBitmap.
         */
        Canvas maskCanvas;
        private Rect dirtyRegion = new Rect();

        /**
         * Draws one soft dab and grows dirtyRegion by its square. Drawing with the default mode
         * adds alpha, so overlapping dabs build up.
         */
        private void paintCircle(float x, float y, float r)
        {
            Logger.info("paintRadius r=%s", r);
            Paint paint = new Paint();
            int[] colors;
            if (paintMode)
            {
                colors = smoothMode ? positiveBrushColors : eraseBrushColors;
            } else
            {
                colors = eraseBrushColors;
                // In erase mode DST_OUT removes mask alpha, with the most removed at the centre.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            paint.setShader(new RadialGradient(x, y, r, colors, null, Shader.TileMode.CLAMP));

            maskCanvas.drawCircle(x, y, r, paint);
            dirtyRegion.union((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (drawMask == null)
            {
                return false;
            }
            maskCanvas = new Canvas(drawMask);
            dirtyRegion.setEmpty();

            if (processing)
            {
                return false;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // Every case requires a single pointer, so multi-touch gestures never paint.
                    if (event.getPointerCount() == 1)
                    {
                        pending = false;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        drawing = true;
                        // Stroke start, from which interpolateStroke measures the first segment.
                        lastX = event.getX();
                        lastY = event.getY();

                        paintMode = (mode == 0);
                        FaceEditState.getInstance().squareImageView.setVisibility(View.VISIBLE);
                        strokePath.reset();
                        trailView.path.reset();
                        trailView.setVisibility(View.VISIBLE);
                        // Scaled by the view's zoom so the trail's width on screen matches the
                        // brush.
                        trailView.trailWidth = (int) (brushRadius * imageView.getCurrentZoom());
                        strokePath.moveTo(event.getX() / scaleFactor, event.getY() / scaleFactor);
                        // 涂抹轨迹
                        trailView.path.moveTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1)
                    {
                        pending = false;
                        drawing = true;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        // move draw
                        {
                            // Also keeps the samples batched between MOVE events, so fast strokes
                            // have no gaps.
                            int history = event.getHistorySize();
                            for (int k = 0; k < history; k++)
                            {
                                historyPoints.add(new PointF(event.getHistoricalX(k), event.getHistoricalY(k)));
                            }
                            touchPoints.add(new PointF(event.getX(), event.getY()));

                            strokePath.lineTo(event.getX() / scaleFactor, event.getY() / scaleFactor);

                            trailView.path.lineTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1)
                    {
                        // 渐出
                        ViewAnimations.fadeOutWithDuration(trailView, 300);
                        drawing = false;
                        // Paints into drawMask off the UI thread. processing is set before the
                        // thread starts, so no new touch reaches the lists meanwhile. The notify is
                        // posted to the main looper once painting is done; the lists are cleared
                        // and processing reset after that post.
                        processing = true;
                        new Thread(() ->
                        {
                            for (int i = 0; i < historyPoints.size(); i++)
                            {
                                interpolateStroke(historyPoints.get(i).x, historyPoints.get(i).y, brushRadius);
                            }

                            for (int i = 0; i < touchPoints.size(); i++)
                            {
                                interpolateStroke(touchPoints.get(i).x, touchPoints.get(i).y, brushRadius);
                            }

                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    pending = true;
                                    notifyRectChanged(null);
                                }
                            });
                            touchPoints.clear();
                            historyPoints.clear();
                            processing = false;
                        }).start();
                        FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            // Adds a square around the event. At (100, 80) with brushRadius 20 it is (80, 60, 120,
            // 100); a brushRadius of 0 adds nothing, and the event is not consumed.
            markDirty(event.getX(), event.getY(), brushRadius);

            if (dirtyRegion.isEmpty())
            {
                return false;
            }

            // Accumulates into the bounds that getBounds reports.
            dirtyRect.union(dirtyRegion);
            notifyRectChanged(dirtyRegion);
            trailView.invalidate();

            return true;
        }

        private void markDirty(float x, float y, float r)
        {
            dirtyRegion.union((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
        }

        // 在上一点与当前点之间按半径一半的间距补画圆点
        private void interpolateStroke(float x, float y, float r)
        {
            // Dabs are spaced half a brush apart. With brushRadius 40 the step is 20: going from
            // (0,0) to (50,0) paints 2 dabs, at (25,0) and (50,0), each with radius 40.
            r = r / 2;
            float dx = x - lastX;
            float dy = y - lastY;
            float d = (float) Math.hypot(dx, dy);
            // Steps no longer than half a radius paint nothing and leave lastX and lastY in place,
            // so short moves add up until the gap is wide enough.
            if (d > r)
            {
                int k = (int) (d / r);
                for (int i = 1; i <= k; i++)
                {
                    paintCircle(lastX + (dx * i) / k, lastY + (dy * i) / k, r * 2);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
