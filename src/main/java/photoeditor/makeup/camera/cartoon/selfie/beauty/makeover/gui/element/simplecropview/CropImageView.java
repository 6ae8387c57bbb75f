/*
 * Holds the frame twice: frameInPicture, as fractions of the picture, is what lasts, and frame, in
 * view pixels, is what touches edit and onDraw paints. layoutPicture maps the fractions to view
 * pixels whenever the picture, the size or the ratio changes. frameChanged maps them back after
 * each drag step. setCropMode also records the old frame, so onDraw slides to the new one while
 * the animator's progress runs from 0 to 1. Drawing and touch do nothing until the first layout
 * gives the frame a size.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation.AnimationCallback;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation.AnimationController;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.animation.InterpolatedAnimator;

/**
 * The crop frame over the picture. The picture fits the view; the frame starts as the whole
 * picture and, once a ratio is chosen, is the largest frame of that ratio centred on the picture.
 * Dragging inside the frame moves it, dragging a corner resizes it (keeping the ratio); it never
 * leaves the picture. getCropRect gives the frame in the picture's pixels.
 */
public class CropImageView extends AppCompatImageView {

    /**
     * Width to height of the frame.
     */
    public enum CropRatio {
        /**
         * Only the quotient of the two numbers is used, so the unreduced 1200:630 behaves like
         * 40:21.
         */
        RATIO_1_1(1, 1), RATIO_2_3(2, 3), RATIO_3_2(3, 2), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_9_16(9, 16),
        RATIO_3_4(3, 4), RATIO_4_5(4, 5), RATIO_5_4(5, 4), RATIO_1200_630(1200, 630), RATIO_853_1280(853, 1280),
        RATIO_1024_512(1024, 512);

        public final int ratioX;
        public final int ratioY;

        CropRatio(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /**
     * When the guide lines show.
     */
    public enum Mode {
        SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW
    }

    /**
     * Values of dragged: 0 to 3 are corners from cornerAt, MOVE drags the whole frame, and NONE
     * means no drag.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private CropRatio cropRatio;
    private Mode guideMode = Mode.SHOW_ALWAYS;
    /**
     * Where the fitted picture lies in view coordinates; it bounds every move and resize.
     */
    private final RectF imageRect = new RectF();
    /**
     * Empty before layout or without a picture, which turns off drawing and touch.
     */
    private final RectF frame = new RectF();
    // The frame as fractions of the picture, kept across layouts and saved states.
    private final RectF frameInPicture = new RectF(0, 0, 1, 1);
    /**
     * The frame shown when the ratio last changed; onDraw interpolates from it to frame while
     * animationProgress is below 1.
     */
    private final RectF animatedFrom = new RectF();
    private float animationProgress = 1f;
    private final AnimationController animator = new InterpolatedAnimator(new DecelerateInterpolator());
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A touch within 24dp of a corner grabs it; a third of this radius sizes the drawn corner
     * circles.
     */
    private final float touchRadius;
    /**
     * Lower bound, 50dp, for width and height while a corner is dragged.
     */
    private final float minFrameSize;
    private int dragged = NONE;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minFrameSize = 50 * density;
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A one-dp line.
        framePaint.setStrokeWidth(density);
        animator.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float progress) {
                // Each update only redraws; onDraw reads the progress. onEnd forces 1 so the last
                // frame is exact.
                animationProgress = progress;
                invalidate();
            }

            @Override
            public void onEnd() {
                animationProgress = 1f;
                invalidate();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // frameInPicture is null only while the super constructor runs; after that, a new picture
        // resets the frame to the whole picture or to the ratio's largest frame.
        if (frameInPicture != null) {
            frameInPicture.set(0, 0, 1, 1);
            if (cropRatio != null) fitFrameToRatio();
            layoutPicture();
        }
    }

    /**
     * Sets the frame to the largest one of this ratio, centred on the picture.
     */
    public void setCropMode(CropRatio ratio) {
        cropRatio = ratio;
        // The current view frame is copied before it changes so onDraw can animate from it; an
        // empty frame, before layout, skips the animation.
        animatedFrom.set(frame);
        fitFrameToRatio();
        layoutPicture();
        if (!animatedFrom.isEmpty()) {
            animationProgress = 0f;
            animator.start(-1);
        }
    }

    public CropRatio getCropMode() {
        return cropRatio;
    }

    public void setGuideShowMode(Mode mode) {
        guideMode = mode;
        invalidate();
    }

    /**
     * The frame in the pixels of a picture of the given size (the shown picture scaled to it).
     */
    public Rect getCropRect(int imageWidth, int imageHeight) {
        // Fractions are scaled to the requested size and rounded: (0.125, 0, 0.875, 1) on a
        // 4000x3000 image gives Rect(500, 0, 3500, 3000).
        return new Rect(Math.round(frameInPicture.left * imageWidth), Math.round(frameInPicture.top * imageHeight),
                Math.round(frameInPicture.right * imageWidth), Math.round(frameInPicture.bottom * imageHeight));
    }

    private void fitFrameToRatio() {
        Drawable d = getDrawable();
        if (d == null || cropRatio == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // In picture pixels: as wide as the picture unless that makes it too tall.
        float w = d.getIntrinsicWidth();
        float h = w * cropRatio.ratioY / cropRatio.ratioX;
        if (h > d.getIntrinsicHeight()) {
            h = d.getIntrinsicHeight();
            w = h * cropRatio.ratioX / cropRatio.ratioY;
        }
        // A 4000x3000 picture at 1:1 gives h = 4000 > 3000, so h = 3000 and w = 3000. That makes
        // fw 0.75 and fh 1, and the frame (0.125, 0, 0.875, 1).
        float fw = w / d.getIntrinsicWidth();
        float fh = h / d.getIntrinsicHeight();
        frameInPicture.set((1 - fw) / 2, (1 - fh) / 2, (1 + fw) / 2, (1 + fh) / 2);
    }

    /**
     * Fits the picture into the view and places the frame on it.
     */
    private void layoutPicture() {
        Drawable d = getDrawable();
        // The frame stays empty until onSizeChanged runs this again with a real size.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            frame.setEmpty();
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The fit scale and offset centre the picture. The image matrix and imageRect are built
        // from the same numbers, so the frame lines up with the drawn picture.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        imageRect.set(0, 0, dw * scale, dh * scale);
        imageRect.offset((getWidth() - imageRect.width()) / 2, (getHeight() - imageRect.height()) / 2);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(imageRect.left, imageRect.top);
        setImageMatrix(matrix);
        // The frame is always rebuilt from the fractions, so a resize keeps the same part of the
        // picture framed.
        frame.set(imageRect.left + frameInPicture.left * imageRect.width(),
                imageRect.top + frameInPicture.top * imageRect.height(),
                imageRect.left + frameInPicture.right * imageRect.width(),
                imageRect.top + frameInPicture.bottom * imageRect.height());
        invalidate();
    }

    private void frameChanged() {
        // Inverse of the mapping in layoutPicture, so the fractions follow every drag step.
        frameInPicture.set((frame.left - imageRect.left) / imageRect.width(),
                (frame.top - imageRect.top) / imageRect.height(),
                (frame.right - imageRect.left) / imageRect.width(),
                (frame.bottom - imageRect.top) / imageRect.height());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPicture();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) return;
        // A copy, so the interpolation never changes the real frame.
        RectF shown = new RectF(frame);
        if (animationProgress < 1f) {
            float t = animationProgress;
            shown.set(animatedFrom.left + (frame.left - animatedFrom.left) * t,
                    animatedFrom.top + (frame.top - animatedFrom.top) * t,
                    animatedFrom.right + (frame.right - animatedFrom.right) * t,
                    animatedFrom.bottom + (frame.bottom - animatedFrom.bottom) * t);
        }
        // Dims the picture around the frame.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, shown.top, overlayPaint);
        canvas.drawRect(imageRect.left, shown.bottom, imageRect.right, imageRect.bottom, overlayPaint);
        canvas.drawRect(imageRect.left, shown.top, shown.left, shown.bottom, overlayPaint);
        canvas.drawRect(shown.right, shown.top, imageRect.right, shown.bottom, overlayPaint);
        canvas.drawRect(shown, framePaint);
        if (guideMode == Mode.SHOW_ALWAYS || (guideMode == Mode.SHOW_ON_TOUCH && touching)) {
            // i = 1 and 2 draw the lines at one and two thirds of the frame's width and height.
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, framePaint);
                canvas.drawLine(shown.left, y, shown.right, y, framePaint);
            }
        }
        float r = touchRadius / 3;
        canvas.drawCircle(shown.left, shown.top, r, framePaint);
        canvas.drawCircle(shown.right, shown.top, r, framePaint);
        canvas.drawCircle(shown.left, shown.bottom, r, framePaint);
        canvas.drawCircle(shown.right, shown.bottom, r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a frame lets the touch reach views behind this one.
        if (!isEnabled() || frame.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = cornerAt(x, y);
                // Corners win over the inside: a touch near a corner resizes even when it lies
                // inside the frame.
                if (dragged == NONE && frame.contains(x, y)) dragged = MOVE;
                touching = dragged != NONE;
                lastX = x;
                lastY = y;
                invalidate();
                // A down outside the frame and corners returns false, so the rest of that gesture
                // is not delivered here.
                return touching;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    // Moves by the change since the previous event, not since the down.
                    moveFrame(x - lastX, y - lastY);
                } else if (dragged != NONE) {
                    moveCorner(dragged, x, y);
                }
                lastX = x;
                lastY = y;
                // The fractions are updated after every step, so a layout mid-drag keeps the
                // dragged frame.
                if (dragged != NONE) frameChanged();
                return dragged != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = NONE;
                touching = false;
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * Corners are numbered 0 top left, 1 top right, 2 bottom left, 3 bottom right.
     */
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom},
                {frame.right, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            float dx = x - corners[i][0];
            float dy = y - corners[i][1];
            // Corners are tested from 0 to 3, so when a small frame's touch areas overlap, the
            // lower number wins.
            if (dx * dx + dy * dy <= touchRadius * touchRadius) return i;
        }
        return NONE;
    }

    private void moveFrame(float dx, float dy) {
        // Clamped so every edge stays inside imageRect: a frame 10 px from the right edge dragged
        // 30 px right moves only 10, and its size never changes.
        dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
        dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /**
     * Moves one corner while the opposite one stays; with a ratio the height follows the width.
     */
    private void moveCorner(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 2;
        boolean top = corner == 0 || corner == 1;
        float fixedX = left ? frame.right : frame.left;
        float fixedY = top ? frame.bottom : frame.top;
        // Room from the fixed corner to the picture edge in the dragged direction.
        float maxW = left ? fixedX - imageRect.left : imageRect.right - fixedX;
        float maxH = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
        // Distance from the fixed corner, so dragging past it does not flip the frame; the drag
        // stays on the dragged corner's side.
        float w = Math.max(minFrameSize, Math.min(maxW, Math.abs(x - fixedX)));
        float h = Math.max(minFrameSize, Math.min(maxH, Math.abs(y - fixedY)));
        if (cropRatio != null) {
            // With a ratio the vertical drag is ignored: h follows w, and if that is too tall, w
            // shrinks to fit. At 3:4, w 300 gives h 400; with maxH 320, h becomes 320 and w 240.
            float ratio = (float) cropRatio.ratioY / cropRatio.ratioX;
            h = w * ratio;
            if (h > maxH) {
                h = maxH;
                w = h / ratio;
            }
        }
        frame.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w,
                top ? fixedY : fixedY + h);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // onRestoreInstanceState reads back the ratio, the guide mode and the four frame
        // fractions.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.cropShape = cropRatio;
        state.guideMode = guideMode;
        state.touchMode = guideMode;
        state.fixAspectRatio = cropRatio != null;
        if (cropRatio != null) {
            state.aspectX = cropRatio.ratioX;
            state.aspectY = cropRatio.ratioY;
        }
        state.frameLeft = frameInPicture.left;
        state.frameTop = frameInPicture.top;
        state.frameRight = frameInPicture.right;
        state.frameBottom = frameInPicture.bottom;
        state.touchRadius = touchRadius;
        state.showGrid = guideMode != Mode.NOT_SHOW;
        state.gridRows = 3;
        state.gridColumns = 3;
        state.frameWidth = Math.round(frame.width());
        state.frameHeight = Math.round(frame.height());
        state.animated = true;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (!(parcelable instanceof SavedState)) {
            super.onRestoreInstanceState(parcelable);
            return;
        }
        SavedState state = (SavedState) parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        // The ratio is set directly without fitFrameToRatio, so the restored fractions stay as
        // they were.
        cropRatio = state.cropShape;
        if (state.guideMode != null) guideMode = state.guideMode;
        frameInPicture.set(state.frameLeft, state.frameTop, state.frameRight, state.frameBottom);
        // Turns the fractions back into a view frame; before layout it leaves the frame empty
        // until onSizeChanged places it.
        layoutPicture();
    }
}
