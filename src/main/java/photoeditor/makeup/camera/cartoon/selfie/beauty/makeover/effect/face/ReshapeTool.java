/*
 * Touch-driven push brush that warps the image toward the drag direction. The touch listener
 * records the press point and the latest finger position. While the finger is down it shows a
 * magnified crop in FaceEditState's squareImageView, and on lift it marks a reshape as pending.
 * The next processRegion then calls JniTools.reshapeTool on dst once, with a push vector built
 * from the drag and the brush radius. drawOverlay paints the preview crop and a brush circle, and
 * the seek callbacks rescale the radius from host's scaled radius.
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
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import timber.log.Timber;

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

public class ReshapeTool extends MatImageTool implements ToolListener {
    private View.OnTouchListener touchListener;
    FilterToolsBar host;
    /**
     * Press point; it is also the centre that reshapeTool pushes from.
     */
    private int downX=0, downY=0;
    /**
     * Radius stays -1 until the constructor reads host, and processRegion does nothing unless it
     * is positive.
     */
    private int currentX=0, currentY=0, radius = -1;
    /**
     * Set on a single-finger lift, cleared on press, move and after one reshape, so each gesture
     * is applied at most once.
     */
    private boolean reshapePending = false;
    private boolean previewVisible = true;
    /**
     * Written only on press, so the magnified preview stays centred where the finger went down
     * instead of following it.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Lets the first radius change after construction update the radius without drawing the size
     * circle.
     */
    private boolean firstChange = true;
    Context context;

    private class ReshapeTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Masking drops the pointer-index bits so multi-touch variants compare against the
            // base actions.
            switch(event.getAction()&MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if(event.getPointerCount()==1) {
                        reshapePending = false;
                        previewVisible = true;
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        startX = (int) event.getX();
                        startY = (int) event.getY();

                        FaceEditState.getInstance().squareImageView.setVisibility(View.VISIBLE);
                        notifyRectChanged(null);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        previewVisible = false;
                        reshapePending = true;
                        // The inherited pending flag is raised together with reshapePending.
                        pending = true;

                        FaceEditState.getInstance().squareImageView.setVisibility(View.INVISIBLE);
                        notifyRectChanged(null);
                        // A lift with more than one finger falls through to the final return false
                        // and leaves nothing pending.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(event.getPointerCount()==1) {
                        previewVisible = true;
                        reshapePending = false;
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();
                        notifyRectChanged(null);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
            return false;
        }
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public ReshapeTool(Context context, FilterToolsBar host, TouchImageView imageView) {
        this.context = context;
        this.enabled = true;
        this.overlay = EditorTool.RESHAPE;
        this.active = true;
        this.touchListener = new ReshapeTouchListener();
        this.host = host;
        // Initial brush size comes from the host; later seek events replace it.
        radius = (int) host.getRadius();
        setListener(this);
        offset = 0.6f;
    }

    @Override
    public void prepare() {}

    @Override
    public Bitmap apply(Bitmap dest) {
        // Output is produced in processRegion instead; this returns dest unchanged.
        return dest;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public Mat processRegion(Mat src, Mat dst, org.opencv.core.Rect area) {
        // dst is modified in place and returned, not cloned; a null dst or no pending lift skips
        // the reshape.
        if(radius > 0 && reshapePending && dst != null) {
            int dx = currentX-downX;
            int dy = currentY-downY;
            // Example: a drag of 90 px right with radius 100 gives delta 90 and pushLength = min(3.0, 20)
            // = 3, so the push is (3, 0). radius/5 is integer division. A zero drag yields NaN,
            // which casts to 0.
            double delta = Math.sqrt(dx*dx+dy*dy);
            // push strength grows with the drag length, capped by the brush radius
            double pushLength = Math.min(delta/30, radius/5);
            JniTools.reshapeTool(dst.getNativeObjAddr(), radius, (int) (dx/delta*pushLength),(int) (dy/delta*pushLength), downX, downY);
            reshapePending = false;
        }
        return dst;
    }

    @Override
    public void onSeekFinished() {}
    @Override
    public void onSeekStarted() {}

    @Override
    public void setQuality(int f) {
        // The slider value is a percentage of the scaled radius, e.g. 200 at 50 gives 100, and the
        // circle is drawn at 100/1.5, cast to 66.
        radius = (int) (host.getScaledRadius()/100.0f*f);
        if(!firstChange) {
            host.drawCircle((int) (radius/1.5f));
        }
        firstChange = false;
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        if(previewVisible) {
            // Concatenating the matrix transforms the circle's position and radius below.
            canvas.concat(matrix);

            org.opencv.core.Rect current = FrameRenderer.calculateCropRect(resultMat, startX, startY);
            Mat crop = resultMat.submat(current);
            int size = FaceEditState.getInstance().squareImageView.getWidth();
            Imgproc.resize(crop, crop, new Size((double)size, (double)size));

            try {
                // On OutOfMemoryError the method returns early, so no brush circle is drawn for
                // that frame.
                Bitmap bitmapCrop = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(crop, bitmapCrop);
                crop.release();

                Bitmap round = FrameRenderer.addRoundedFrame(bitmapCrop, context);
                FaceEditState.getInstance().squareImageView.setImageBitmap(round);
                bitmapCrop.recycle();
            }catch (OutOfMemoryError ex) {
                Timber.e(ex);
                return;
            }


            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            paint.setStrokeWidth(5);
            // The circle is skipped while either coordinate is 0, such as before any touch.
            if(currentX != 0 && currentY != 0) {
                canvas.drawCircle(currentX, currentY, radius, paint);
            }
        }
    }

    @Override
    public void onSeekProgress(int progress, boolean bool) {
        // Same percentage scaling as setQuality, but the circle is drawn at the full radius rather
        // than radius/1.5.
        radius = (int) (host.getScaledRadius()/100.0f*progress);
        if(!firstChange)
            host.drawCircle(radius);
        firstChange = false;
    }

}
