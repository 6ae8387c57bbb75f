/*
 * Lets the user paint where a skin color effect applies, and keeps the painted area in an ALPHA_8
 * mask the size of the source. setSource creates the mask and sets initialized; while initialized
 * stays true, processRegion detects skin itself, colors the whole clone and replaces the mask with
 * the detected one. Once setPreviewMode(false) clears initialized, touches drive the mask:
 * BrushTouchListener collects stroke points, and at finger-up a worker thread stamps gradient dots
 * into the mask and then posts pending. processRegion then hands the mask's alpha to the engine
 * for a masked color pass, and while a finger is down drawOverlay shows a magnified, framed view
 * around the touch.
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import lib.log.Logger;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MatImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.FloatValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.IntValueListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.frame.FrameRenderer;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation.ViewAnimations;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.BitmapLoader;

public class SkinBrushTool extends MatImageTool implements FloatValueListener, IntValueListener {

    public int color = -1;

    private float intensity = 0.5f;
    private float radius = 0.3f;

    private boolean ready=false;
    private boolean redraw=false;
    private boolean processing=false;

    // Màu gradient của chấm cọ khi vẽ và khi xóa
    private final int[] softColors={ 0x28000000, 0x10000000, 0x00000000 };
    /**
     * The top byte of each value is alpha, the only channel an ALPHA_8 mask keeps, and each list
     * runs from the dot center to its rim; the erase list is drawn with DST_OUT, so its alpha
     * removes mask coverage.
     */
    private final int[] eraseColors={ 0x80000000,(int)0x30000000, 0x00000000 };

    /**
     * Last touch position in view coordinates, read by drawOverlay for the magnifier crop and the
     * brush dot.
     */
    private int touchX=0, touchY=0;
    /**
     * True between finger-down and finger-up; drawOverlay builds the magnifier only then.
     */
    private boolean drawing=false;
    private FilterToolsBar toolsBar;
    private Context context;
    /**
     * True to paint and false to erase; chosen from mode at each finger-down and read by
     * drawBrushDot.
     */
    protected boolean painting=true;

    private BrushTouchListener touch_listener;
    /**
     * Brush diameter in view pixels; dots use half of it as radius, while expandDirty reaches a
     * full brushSize out from the touch.
     */
    private int brushSize=-1;


    private TrailView trailView;
    /**
     * Raw samples of the current stroke in view coordinates, added on move, then consumed and
     * cleared by the worker at finger-up.
     */
    private ArrayList<PointF> pathPoints=new ArrayList<>();
    private ArrayList<PointF> historyPoints=new ArrayList<>();
    /**
     * Union of the touch areas since prepare, returned by getBounds.
     */
    Rect dirtyRect=new Rect();
    Bitmap maskBitmap; // mask dạng ALPHA_8
    /**
     * Draws the stroke on the reduced magnifier image, so its width is brushSize divided by scale.
     */
    private Paint strokePaint =new Paint();
    private Path strokePath=new Path();
    /**
     * Reduction factor for the magnifier, dividing both the stroke coordinates and resultMat; for
     * example, a touch at (500, 250) becomes (200, 100) in strokePath.
     */
    private float scale =2.5f;

    /**
     * Set at finger-up, before the worker thread starts, and cleared by it once it has stamped the
     * dots. Touches are dropped meanwhile, so the point lists, the mask canvas and the last stamp
     * are not changed while the worker uses them.
     */
    private volatile boolean busy = false;
    /**
     * Makes the first setQuality call skip drawing the size circle on the toolbar.
     */
    private boolean firstMove=true;

    public SkinBrushTool(Context context, FilterToolsBar toolsBar, TouchImageView imageView, TrailView trailView){
        this.overlay = EditorTool.FACE_SKIN;
        this.visible=true;

        prepare();
        this.context=context;
        this.toolsBar =toolsBar;
        this.trailView=trailView;

        this.brushSize= (int) (toolsBar.getRadius());
        // Initial zoom and offset for the superclass; setQuality later derives offset from
        // quality.
        this.zoom = 0.65f;
        this.offset = 0.3f;

        touch_listener=new BrushTouchListener();
    }

    @Override
    public void prepare(){
        dirtyRect.setEmpty();
    }

    /**
     * Turns touches into mask edits: down starts the stroke and magnifier, move records samples,
     * and up hands the samples to a worker thread. After each handled event, a square around the
     * touch is added to the dirty area and announced.
     */
    private class BrushTouchListener implements View.OnTouchListener {

        /**
         * Position of the last stamped dot in view coordinates; set at finger-down and advanced
         * only by interpolateStroke.
         */
        private float lastX, lastY;
        /**
         * Rebuilt over maskBitmap on every event, so it follows the mask when processRegion
         * replaces it.
         */
        Canvas maskCanvas;
        /**
         * Dirty area for a single event, kept apart from the tool's own rectangle, which
         * accumulates it.
         */
        private Rect dirtyRect=new Rect();

        @Override @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view,MotionEvent event) {
            // Before setSource has made a mask, or while the worker is stamping, the event is left
            // unconsumed.
            if(maskBitmap==null) return false;
            if(busy) return false;
            maskCanvas = new Canvas(maskBitmap);
            dirtyRect.setEmpty();
            // Masking strips the pointer index bits, so pointer up and down codes compare
            // correctly.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                     if(event.getPointerCount() == 1) {
                        // Clearing pending stops processRegion from rerunning the masked pass
                        // during the stroke; the worker sets it again when it finishes.
                        pending=false;
                        drawing=true;

                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        // Starting the last stamp at the touch means the first dots are measured
                        // from this point.
                        lastX = event.getX();
                        lastY = event.getY();
                        painting = mode == 0; // Cập nhật trạng thái vẽ
                        // Shows the magnifier view that drawOverlay fills while drawing.
                        FaceEditState.getInstance().squareImageView.setVisibility(View.VISIBLE);
                            strokePath.reset();

                            trailView.path.reset();
                            trailView.setVisibility(View.VISIBLE);
                            trailView.setTrailWidth(brushSize);

                            // The stroke path is kept in reduced coordinates to match the image
                            // that drawOverlay draws on.
                            strokePath.moveTo(event.getX() / scale, event.getY() / scale);
                            // The trail follows FaceEditState's center point rather than the raw
                            // touch position.
                            trailView.path.moveTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                     }
                     break;
                case MotionEvent.ACTION_MOVE:
                    if(event.getPointerCount()==1) {
                        pending=false;
                        drawing=true;

                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        // Lấy dữ liệu lịch sử: in the same list as the current samples, so the
                        // dots follow the stroke in the order it was drawn.
                        int historySize = event.getHistorySize();
                        for (int i = 0; i < historySize; i++) {
                            pathPoints.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
                        }

                        // Dữ liệu hiện tại
                        pathPoints.add(new PointF(event.getX(), event.getY()));

                        strokePath.lineTo(event.getX() / scale, event.getY() / scale);

                        trailView.path.lineTo(FaceEditState.getInstance().center.x, FaceEditState.getInstance().center.y);
                    }
                case MotionEvent.ACTION_POINTER_DOWN:break;
                case MotionEvent.ACTION_UP:
                    if(event.getPointerCount()==1) {
                        // Fades the trail out over 300 ms, and clearing drawing stops the
                        // magnifier.
                        ViewAnimations.fadeOutWithDuration(trailView,300);
                        drawing=false;
                        busy= true;
                        // Dots are stamped off the main thread; the posted task sets pending and
                        // requests a redraw, so processRegion picks up the new mask.
                        new Thread(() -> {
                            for(int i=0;i<historyPoints.size();i++){
                                interpolateStroke(historyPoints.get(i).x,historyPoints.get(i).y, brushSize);
                            }
                            for(int i=0;i<pathPoints.size();i++){
                                interpolateStroke(pathPoints.get(i).x,pathPoints.get(i).y, brushSize);
                            }

                            { // Post UI
                                android.os.Handler mainHandler = new android.os.Handler(context.getMainLooper());
                                mainHandler.post(() -> {
                                    pending=true;
                                    notifyRectChanged(null);
                                });
                            }
                            // The lists are emptied before busy is cleared, so the next stroke
                            // starts with no leftover samples.
                            pathPoints.clear();
                            historyPoints.clear();

                            busy=false;
                        }).start();
                        // Hidden at once on the main thread, without waiting for the worker.
                        FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);

                    }
                case MotionEvent.ACTION_POINTER_UP: break;
                case MotionEvent.ACTION_CANCEL: break;
            }

            // Runs for every event that reaches this point; for example, a touch at (100, 100)
            // with brushSize 40 adds the square (60, 60)-(140, 140).
            expandDirty(event.getX(), event.getY(), brushSize);

            // With brushSize 0 the square is empty, so the event goes unconsumed and nothing is
            // announced.
            if(dirtyRect.isEmpty()) return false;
            // Gộp vùng chạm vào vùng thay đổi của công cụ
            SkinBrushTool.this.dirtyRect.union(dirtyRect);
            notifyRectChanged(dirtyRect);
            trailView.invalidate();

            return true;
        }
        // Vẽ nét mịn giữa 2 điểm

        private void interpolateStroke(float targetX, float targetY, float size) {
            // A point is stamped only when it lies farther than half the size from the last stamp.
            // Example: with size 40 the step is 20, and a target 70 px away gives 3 dots at 23.3,
            // 46.7 and 70 px. Nearer targets leave lastX and lastY unchanged, so the distance
            // builds up. A size of 0 stamps nothing, as a step of 0 would give endless dots.
            float step = size * 0.5f;
            float dx = targetX - lastX;
            float dy = targetY - lastY;

            float distance = (float) Math.hypot(dx, dy);

            if (step > 0 && distance > step) {
                int numSteps = (int) (distance / step);
                for (int i = 1; i <= numSteps; i++) {
                    float mathX = lastX + dx * i / numSteps;
                    float mathY = lastY + dy * i / numSteps;
                    // The dot's radius is half the size, as the shown dot and trail have it.
                    drawBrushDot(mathX, mathY, size / 2);
                }
                lastX = targetX;
                lastY = targetY;
            }
        }
        // Vẽ dot mask bằng RadialGradient
        private void drawBrushDot(float x, float y, float size) {
            Logger.log("r=%s",size);
            // A new Paint for each dot keeps the DST_OUT mode used for erasing from carrying over
            // to painted dots.
            Paint paint = new Paint();
            int[] colors = painting ? softColors : eraseColors;
            if (!painting) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The gradient spans exactly the circle's radius, so coverage fades from the center
            // entry to the final, fully transparent entry at the rim.
            paint.setShader(new RadialGradient(x, y, size, colors, null, Shader.TileMode.CLAMP));
            // Draws into maskBitmap through the canvas set up by the latest onTouch call.
            maskCanvas.drawCircle(x, y, size, paint);

            // Expand dirtyRect theo kích thước dot
            dirtyRect.union((int)(x - size), (int)(y - size), (int)(x + size), (int)(y + size));
        }
        // Mở rộng dirtyRect để bao quát toàn bộ vùng chạm
        private void expandDirty(float x, float y, float size) {
            // The square reaches a full brushSize from the touch on each side, twice the radius of
            // a stamped dot.
            dirtyRect.union((int)(x - size), (int)(y - size), (int)(x + size), (int)(y + size));
        }
    }
    // =============================== IMPL ===============================
    @Override public Rect getBounds() {
        return dirtyRect;
    }
    @Override public View.OnTouchListener getTouchListener() {
        return touch_listener;
    }
    /**
     * Ignored while initialized; otherwise quality 50 with a scaled radius of 80 gives offset 0.5,
     * brushSize 40, a stroke width of 16 and a trail 40 wide.
     */
    @Override public void setQuality( int qual ) {
        if(initialized)return;

        offset = qual/100f;
        brushSize= (int)(qual*(toolsBar.getScaledRadius()/100f));

        // The first call only stores values, and later calls also show the new size on the toolbar
        // as a circle of radius brushSize / 2.
        if(!firstMove){
            toolsBar.drawCircle(brushSize /2);
        }
        trailView.trailWidth = brushSize;
        strokePaint.setStrokeWidth(brushSize / scale);
        firstMove=false;
    }

    @Override
    public void onValueChanged( int value ) {
        // A color that arrives while processRegion runs is dropped, and before ready it is stored
        // without a redraw.
        if(processing) return;

        color =value;
        if(!ready) return;

        // Clearing redraw lets the next pass color the image again.
        redraw=false;
        notifyRectChanged(null);
    }

    @Override
    public void setSource( Bitmap src ) throws OutOfMemoryError {
        super.setSource(src);
        ready=true;
        redraw=false;
        // Starts in automatic skin detection mode; setPreviewMode(false) switches to the brush
        // mask.
        initialized=true;

        // Any earlier mask is recycled and a blank one is made at the source size, so strokes from
        // a previous image are discarded.
        if(maskBitmap!=null&&!maskBitmap.isRecycled()) maskBitmap.recycle();
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        // Zero alpha everywhere, so no area counts as painted yet.
        maskBitmap.eraseColor(0);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        // An alpha of 100 out of 255 keeps the magnifier stroke translucent.
        strokePaint.setAlpha(100);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(brushSize/scale);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onValueChanged( float value ) {
        // Intensity is stored even while processing, unlike color; only the redraw is skipped.
        intensity =value;
        if(processing) return;
        if(!ready) return;
        notifyRectChanged(null);
    }

    @Override
    public Bitmap apply( Bitmap dst ) {
        if(!dst.isMutable()) throw new InvalidParameterException("Destination bitmap must be mutable.");
        if(sourceBitmap ==null)
            throw new IllegalStateException("Tool not initialized");

        if(dst.getWidth()!=sourceBitmap.getWidth()
            || dst.getHeight()!=sourceBitmap.getHeight()
            || !dst.getConfig().equals(sourceBitmap.getConfig())
        )
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        // If resultMat differs in size from the checked dst, a new scaled bitmap is made and
        // returned instead of dst.
        if(dst.getWidth()!= resultMat.width()|| dst.getHeight()!= resultMat.height())
            dst = Bitmap.createScaledBitmap(dst, resultMat.width(), resultMat.height(),false);

        Utils.matToBitmap(resultMat,dst);
        return dst;
    }

    @Override
    public void setPreviewMode( boolean preview ) {
        super.setPreviewMode(preview);
        // The preview flag also picks the processRegion branch: true for automatic detection,
        // false for the brush mask.
        initialized =preview;
    }

    @Override
    public Mat processRegion(Mat srcImage, Mat dstImage, org.opencv.core.Rect region ) {
        // Before setSource, the given matrix is returned unchanged.
        if(!ready) return dstImage;
        byte[] colorBytes= BitmapLoader.getColorBytes(color);
        // When neither branch runs, dstImage is returned as it is, so the previous result stays in
        // place.
        Mat source=dstImage;
        // In automatic mode, the caller's dstImage is released and a fresh clone is colored and
        // returned.
        if( initialized) {
            if(dstImage!=null) dstImage.release();
            source=srcImage.clone();
            {
                // The engine runs only while FaceEditState is locked and no pass is in progress;
                // otherwise the plain clone comes back.
                if(FaceEditState.getInstance().isLocked() && !processing)
                {
                    processing=true;

                    if(!source.empty()&&!redraw)
                    {
                        {
                            Mat mascara=new Mat(source.rows(), source.cols(), CvType.CV_8UC1);

                            // The engine fills mascara with detected skin, one byte per pixel, and
                            // then colors the whole clone.
                            SelfixApp.getEngine().detectSkinMask(source.getNativeObjAddr(),mascara.getNativeObjAddr(),intensity);
                            SelfixApp.getEngine().applySkinColor(source.getNativeObjAddr(),colorBytes,radius,intensity);

                            {
                                // Putting the mask into all four channels gives a bitmap whose
                                // alpha is the mask, which the ALPHA_8 copy keeps; that copy
                                // becomes the mask the brush edits next.
                                List<Mat> aux = new ArrayList<>();
                                // color + alpha
                                Mat maskMat = new Mat(mascara.rows(), mascara.cols(), CvType.CV_8UC4);
                                aux.add(mascara.clone());
                                aux.add(mascara.clone());
                                aux.add(mascara.clone());
                                aux.add(mascara);
                                Core.merge(aux, maskMat);
                                Bitmap bm = Bitmap.createBitmap(maskMat.cols(),maskMat.rows(), Bitmap.Config.ARGB_8888);
                                Utils.matToBitmap(maskMat,bm);

                                maskBitmap = bm.copy(Bitmap.Config.ALPHA_8, true);
                                bm.recycle();

                                // Releases the three clones and mascara itself, which is also the
                                // fourth list entry.
                                aux.get(0).release();
                                aux.get(1).release();
                                aux.get(2).release();
                                mascara.release();
                                maskMat.release();
                            }
                        }
                    }

                    processing=false;
                }
            }
        }
        else if(pending)
        {
            // As above, dstImage is released and a new clone returned.
            if(dstImage!=null) dstImage.release();
            source=srcImage.clone();
            // Utils.bitmapToMat accepts only ARGB_8888 or RGB_565, so the ALPHA_8 mask is widened
            // first, and after the split its alpha is channel 3.
            Bitmap argbMask= maskBitmap.copy(Bitmap.Config.ARGB_8888,true);
            Mat mascara=new Mat(argbMask.getHeight(), argbMask.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(argbMask,mascara);
            List<Mat> splitedMat = new ArrayList<>(4);

            Core.split(mascara,splitedMat);

            if(!source.empty()&&!splitedMat.get(3).empty())
            {
                // The engine keeps this channel as its skin mask, then colors only where the mask
                // is set.
                SelfixApp.getEngine().setSkinMask(splitedMat.get(3).getNativeObjAddr());
                SelfixApp.getEngine().applySkinColorMasked(source.getNativeObjAddr(),colorBytes,radius,intensity);
            }

            // Frees every temporary; only source goes back to the caller.
            argbMask.recycle();
            mascara.release();
            for (Mat channel : splitedMat) channel.release();
        }
        return source;
    }

    @Override
    public Bitmap exportRegion(Rect r ) {
        return null;
    }

    @Override
    public void updateBitmap(Bitmap bmp) {

    }
    @Override
    public void drawOverlay(Canvas canvas, Matrix transform) {
        super.drawOverlay(canvas, transform);
        // The magnifier is built only while a finger is down.
        if(drawing)
        {
            canvas.concat(transform);
            // Crop rectangle around the touch at full resolution, reduced below to match the small
            // image.
            org.opencv.core.Rect circleRect = FrameRenderer.calculateCropRect(resultMat, touchX, touchY);

            int cropSize=FaceEditState.getInstance().squareImageView.getWidth();
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;

            Mat small=new Mat();
            // resultMat is shrunk by scale, so the stroke path, already in reduced coordinates,
            // lines up with it.
            Imgproc.resize(resultMat, small, new Size(resultMat.width()/scale,resultMat.height()/scale));
            Bitmap smallBitmap = Bitmap.createBitmap(small.width(), small.height(), conf);

            Utils.matToBitmap(small,smallBitmap);
            small.release();

            // The integer fields truncate, so with scale 2.5 an x of 301 becomes 120.
            circleRect.x/=scale;
            circleRect.y/=scale;
            circleRect.width/=scale;
            circleRect.height/=scale;

            // Vẽ nét cọ lên bitmap thu nhỏ
            Canvas cropCanvas = new Canvas(smallBitmap);

            cropCanvas.drawPath(strokePath,strokePaint);

            // The crop is enlarged to a square as wide as the magnifier view, then framed and
            // shown, and each intermediate bitmap is recycled once it has been copied.
            Bitmap cropBmp = Bitmap.createBitmap(smallBitmap,circleRect.x, circleRect.y, circleRect.width, circleRect.height);
            smallBitmap.recycle();
            Bitmap scaledCrop = Bitmap.createScaledBitmap(cropBmp,cropSize,cropSize,true);
            cropBmp.recycle();
            Bitmap crossMaskResult = FrameRenderer.addRoundedFrame(scaledCrop, context);
            FaceEditState.getInstance().squareImageView.setImageBitmap(crossMaskResult);
            scaledCrop.recycle();

            // Marks the brush on the main canvas with half of brushSize as radius, the same as a
            // stamped dot.
            FrameRenderer.drawDot(canvas, touchX,  touchY, brushSize/2);
        }
    }
}
