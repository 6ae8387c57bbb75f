/*
 * Keeps zoom and centre as the only view state and derives everything else from them. Every
 * change, whether a pinch, a pan, refresh, resetZoom or the animation in setZoomAnimated, updates
 * those fields and then calls applyMatrix, which builds the image matrix and corrects the centre.
 * onTouchEvent first hands a copy of each touch to the tool's listener, then feeds the original to
 * the scale detector and moveWith unless movement is locked. FaceEditState is both source and
 * sink: refresh reads its zoom once per clearing of zoomApplied, and syncZoomScale writes it back
 * at the end of every gesture that moved the picture.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.DetailToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;

/**
 * The picture canvas. The picture fits the view at zoom 1 and can be zoomed up to getMaxZoom()
 * with two fingers, which also pan it; one finger pans when no tool takes the touches. The zoom is
 * kept as a factor over the fitted size plus the picture point (as fractions of its width and
 * height) shown at the view's centre, the same pair FaceEditState shares as zoomScale and
 * zoomCenter.
 * A tool draws its overlay over the picture through the view matrix, and gets every touch in
 * picture coordinates; FaceEditState.center keeps the touch in view coordinates for the tools'
 * trails.
 */
public class TouchImageView extends BaseImageViewImp {
    /**
     * Upper clamp applied in refresh, setZoomAnimated and zoomAround; the lower clamp is always 1,
     * the fitted size.
     */
    private static final float MAX_ZOOM = 5f;

    /**
     * False until refresh() has taken over FaceEditState's stored zoom; clearing it makes the next
     * refresh() take it again.
     */
    public boolean zoomApplied;

    /**
     * Rebuilt only by applyMatrix from fitScale() * zoom and the centre; its inverse maps view
     * touches to picture pixels.
     */
    private final Matrix viewMatrix = new Matrix();
    private float zoom = 1f;
    /**
     * Fractions of the drawable's width and height, so 0.5, 0.5 is the picture's middle;
     * applyMatrix may rewrite both to match the clamped translation.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;

    private ImageTool tool;
    /**
     * When set, it takes precedence over the tool's own touch listener in onTouchEvent.
     */
    private OnTouchListener toolTouchListener;
    private boolean lockMovement;
    private boolean loading;
    private FilterToolsBar filterToolsBar;
    private DetailToolsBar detailToolsBar;
    private ConstraintLayout tabBar;
    private RelativeLayout intensityLayout;
    private RelativeLayout horizontalSeekBarLayout;

    private ScaleGestureDetector scaleDetector;
    /**
     * Focus and finger count of the previous event; a pan step uses them only when the count is
     * unchanged, so adding or lifting a finger never makes the picture jump.
     */
    private final PointF lastFocus = new PointF();
    private int lastPointerCount;
    /**
     * Set once a pan or pinch happens in the current gesture; it triggers the FaceEditState write
     * when all fingers lift.
     */
    private boolean userMoved;
    /**
     * Only one zoom animation runs at a time; setZoomAnimated cancels the previous one.
     */
    private ValueAnimator zoomAnimator;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With MATRIX the ImageView draws through setImageMatrix instead of fitting the picture
        // itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so multiplying accumulates
                // the pinch: zoom 2 with factor 1.1 becomes 2.2, centred on the fingers' midpoint.
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Returns at once when there is no drawable yet.
        applyMatrix();
    }

    // ---- zoom state

    public float getCurrentZoom() {
        return zoom;
    }

    public boolean isZoomed() {
        // Exact comparison, so any zoom other than exactly 1, such as 1.0001, counts as zoomed.
        return zoom != 1f;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public int getDrawableWidth() {
        Drawable d = getDrawable();
        // 0 without a drawable; fitScale and applyMatrix treat 0 as no picture.
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    public int getDrawableHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    /**
     * Width of the picture as fitted into the view (at zoom 1).
     */
    public float getMatchViewWidth() {
        // A 2000x1000 picture in a 1000x1000 view gives a fit scale of 0.5, so 1000 wide and 500
        // high.
        return getDrawableWidth() * fitScale();
    }

    public float getMatchViewHeight() {
        return getDrawableHeight() * fitScale();
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public int getElementWidth() {
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }

    public int getElementBottom() {
        return getBottom();
    }

    /**
     * Redraws with the stored zoom: the first call after zoomApplied was cleared takes
     * FaceEditState's zoomScale and zoomCenter (a zoomScale of -1 means the fitted picture).
     */
    public void refresh() {
        if (!zoomApplied) {
            FaceEditState state = FaceEditState.getInstance();
            // A stored zoom is clamped to [1, MAX_ZOOM]; a negative zoomCenter coordinate keeps
            // the current centre instead of replacing it.
            if (state.zoomScale > 0) {
                zoom = Math.max(1f, Math.min(MAX_ZOOM, state.zoomScale));
                if (state.zoomCenter.x >= 0 && state.zoomCenter.y >= 0) {
                    centerX = state.zoomCenter.x;
                    centerY = state.zoomCenter.y;
                }
            } else {
                zoom = 1f;
                centerX = 0.5f;
                centerY = 0.5f;
            }
            // Later refresh calls keep the user's current zoom instead of reloading the stored
            // one.
            zoomApplied = true;
        }
        applyMatrix();
        invalidate();
    }

    public void resetZoom() {
        // Changes only the view; FaceEditState keeps its stored zoom until syncZoomScale runs.
        zoom = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
        applyMatrix();
        invalidate();
    }

    @Override
    public void resetView() {
        resetZoom();
    }

    /**
     * Writes the current zoom to FaceEditState.
     */
    public void syncZoomScale() {
        FaceEditState.getInstance().zoomScale = zoom;
        // The centre stored here has already been corrected by applyMatrix, so the saved pair
        // reproduces the same view.
        FaceEditState.getInstance().zoomCenter.set(centerX, centerY);
    }

    /**
     * Zooms to scale (over the fitted size) around the picture point shown at (focusX, focusY),
     * given as fractions of the view's width and height, which ends up at the view's centre.
     */
    public void setZoomAnimated(float scale, float focusX, float focusY, Runnable onFinished) {
        // The target is found through the current matrix, so it is the picture point shown there
        // now. The animation ends with it at the view centre, unless keepOnScreen moves it to
        // avoid gaps at the edges.
        PointF target = viewToPicture(focusX * getWidth(), focusY * getHeight());
        final float fromZoom = zoom;
        final float fromX = centerX;
        final float fromY = centerY;
        final float toZoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        // Picture pixels divided by the drawable size give the fraction form that centerX uses;
        // without a drawable it falls back to the middle.
        final float toX = getDrawableWidth() == 0 ? 0.5f : target.x / getDrawableWidth();
        final float toY = getDrawableHeight() == 0 ? 0.5f : target.y / getDrawableHeight();
        if (zoomAnimator != null) zoomAnimator.cancel();
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        zoomAnimator.setDuration(300);
        zoomAnimator.addUpdateListener(animation -> {
            float t = animation.getAnimatedFraction();
            // Zoom and centre move linearly with the animated fraction; applyMatrix clamps each
            // frame's centre.
            zoom = fromZoom + (toZoom - fromZoom) * t;
            centerX = fromX + (toX - fromX) * t;
            centerY = fromY + (toY - fromY) * t;
            applyMatrix();
            invalidate();
            // onFinished runs on the frame where the fraction reaches 1; a cancelled animation
            // does not reach that frame, so its callback never runs.
            if (t == 1f && onFinished != null) onFinished.run();
        });
        zoomAnimator.start();
    }

    private float fitScale() {
        int dw = getDrawableWidth();
        int dh = getDrawableHeight();
        // Before layout or without a picture, 1 keeps the matrix maths finite.
        if (dw <= 0 || dh <= 0 || getWidth() == 0 || getHeight() == 0) return 1f;
        // The smaller ratio fits the whole picture: a 1000x2000 picture in a 1080x1080 view gives
        // min(1.08, 0.54) = 0.54.
        return Math.min((float) getWidth() / dw, (float) getHeight() / dh);
    }

    /**
     * Builds the view matrix from the zoom and the centre. The picture stays centred along an axis
     * where it is smaller than the view and leaves no gap at the edges where it is larger; the
     * centre is corrected to match.
     */
    private void applyMatrix() {
        int dw = getDrawableWidth();
        int dh = getDrawableHeight();
        if (dw <= 0 || dh <= 0) return;
        float scale = fitScale() * zoom;
        // The view is 1000 wide and the content is 2000 wide (zoom 2). With centerX 0.5 the
        // translation is 500 - 1000 = -500, inside [-1000, 0]. With centerX 0.1 it is 500 - 200 =
        // 300, which is clamped to 0.
        float tx = keepOnScreen(getWidth() / 2f - centerX * dw * scale, dw * scale, getWidth());
        float ty = keepOnScreen(getHeight() / 2f - centerY * dh * scale, dh * scale, getHeight());
        // Writing the corrected centre back (0.25 in the example above) stops pans from piling up
        // past an edge, so dragging back responds at once.
        centerX = (getWidth() / 2f - tx) / (dw * scale);
        centerY = (getHeight() / 2f - ty) / (dh * scale);
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate(tx, ty);
        setImageMatrix(viewMatrix);
    }

    /**
     * Translation along one axis: centred when the content fits, otherwise clamped so the near
     * edge is at most 0 and the far edge at least the view size.
     */
    private static float keepOnScreen(float translation, float content, float view) {
        if (content <= view) return (view - content) / 2f;
        return Math.max(view - content, Math.min(0f, translation));
    }

    private PointF viewToPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // The matrix is only a scale and a translation, so it inverts whenever the scale is
        // non-zero.
        viewMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private void zoomAround(float newZoom, float focusX, float focusY) {
        // Clamping first means a pinch past either limit stops zooming while the focus point still
        // stays put.
        newZoom = Math.max(1f, Math.min(MAX_ZOOM, newZoom));
        PointF focus = viewToPicture(focusX, focusY);
        // From focus * scale + t = focusVal and centre = (size / 2 - t) / scale, this gives centre
        // = focus + (size / 2 - focusVal) / scale, in pixels, then divided by the drawable size.
        float scale = fitScale() * newZoom;
        // The picture point under the focus stays under it.
        centerX = (focus.x + (getWidth() / 2f - focusX) / scale) / getDrawableWidth();
        centerY = (focus.y + (getHeight() / 2f - focusY) / scale) / getDrawableHeight();
        zoom = newZoom;
        applyMatrix();
    }

    private void panBy(float dx, float dy) {
        float scale = fitScale() * zoom;
        // A finger moving right by dx moves the centre left by dx over the shown width; dx 100
        // with the picture shown 2000 wide lowers centerX by 0.05.
        centerX -= dx / (getDrawableWidth() * scale);
        centerY -= dy / (getDrawableHeight() * scale);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before this class's fields are set.
        if (viewMatrix != null) applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // fitScale depends on the view size, so the matrix is rebuilt; the fractional centre keeps
        // the same picture point in the middle after a resize.
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    // ---- tool

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tool != null) {
            // Save and restore keep any transform or clip the tool applies from reaching later
            // drawing.
            int saved = canvas.save();
            tool.drawOverlay(canvas, getImageMatrix());
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is still consumed, so nothing behind the view gets it while loading or without
        // a picture.
        if (loading || getDrawable() == null) return true;

        OnTouchListener listener = toolTouchListener != null ? toolTouchListener
                : tool != null ? tool.getTouchListener() : null;
        if (listener != null) {
            // The view coordinates are stored before the copy is moved into picture coordinates.
            // The original event stays in view coordinates for the scale detector and panning.
            FaceEditState.getInstance().center.set(event.getX(), event.getY());
            MotionEvent pictureEvent = MotionEvent.obtain(event);
            Matrix inverse = new Matrix();
            viewMatrix.invert(inverse);
            pictureEvent.transform(inverse);
            listener.onTouch(this, pictureEvent);
            // The copy goes back to the event pool here, so the listener must not keep a reference
            // to it.
            pictureEvent.recycle();
        }

        if (!lockMovement) {
            scaleDetector.onTouchEvent(event);
            // With a tool listener, one finger belongs to the tool and only two or more fingers
            // pan.
            moveWith(event, listener == null);
        }
        invalidate();
        return true;
    }

    /**
     * Pans with the focus of the fingers: two or more, or one when no tool takes the touch. When
     * the fingers lift after moving the picture, the zoom is the user's own: it is kept in
     * FaceEditState as the current and as the last zoom.
     */
    private void moveWith(MotionEvent event, boolean oneFingerPans) {
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out of both
        // the count and the focus. Three fingers with one lifting give count 2 and the midpoint of
        // the other two.
        if (action == MotionEvent.ACTION_POINTER_UP) count--;
        float fx = 0;
        float fy = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) continue;
            fx += event.getX(i);
            fy += event.getY(i);
        }
        if (count > 0) {
            fx /= count;
            fy /= count;
        }
        boolean panning = count >= 2 || (count == 1 && oneFingerPans);
        // Only moves with the same finger count as the previous event pan; the first event after a
        // change only resets lastFocus.
        if (panning && count == lastPointerCount && action == MotionEvent.ACTION_MOVE) {
            panBy(fx - lastFocus.x, fy - lastFocus.y);
            userMoved = true;
        }
        if (scaleDetector.isInProgress()) userMoved = true;
        lastFocus.set(fx, fy);
        // At ACTION_UP the last finger is still counted as 1, so the count is forced to 0 to end
        // the gesture.
        lastPointerCount = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : count;
        if (lastPointerCount == 0 && userMoved) {
            userMoved = false;
            syncZoomScale();
            // Also kept as a zoom-and-centre pair, separate from zoomScale and zoomCenter.
            FaceEditState.getInstance().lastZoomDetails = new Pair<>(zoom, new PointF(centerX, centerY));
        }
    }

    // ---- ImageViewCallbacks

    @Override
    public void setTool(ImageTool tool) {
        this.tool = tool;
        // Redraws so the new tool's overlay appears, or a removed tool's overlay disappears.
        invalidate();
    }

    @Override
    public void setToolTouchListener(View.OnTouchListener listener) {
        this.toolTouchListener = listener;
    }

    @Override
    public void setTabBar(ConstraintLayout tabBar) {
        this.tabBar = tabBar;
    }

    @Override
    public void setIntensityLayout(RelativeLayout layout) {
        this.intensityLayout = layout;
    }

    @Override
    public void setHorizontalSeekBarLayout(RelativeLayout horizontalSeekBarLayout) {
        this.horizontalSeekBarLayout = horizontalSeekBarLayout;
    }

    @Override
    public void setDetailToolsBar(DetailToolsBar detailToolsBar) {
        this.detailToolsBar = detailToolsBar;
    }

    @Override
    public void setFilterToolsBar(FilterToolsBar filterToolsBar) {
        this.filterToolsBar = filterToolsBar;
    }

    /**
     * Pinch and pan stay off while locked; a tool still gets the touches.
     */
    @Override
    public void setLockMovement(boolean lock) {
        // Movement stays locked until the caller clears it; the tool listener is unaffected.
        this.lockMovement = lock;
    }

    /**
     * While loading, touches are ignored.
     */
    @Override
    public void showLoading() {
        // Every touch is consumed and dropped, including the tool's, until hideLoading is called.
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }
}
