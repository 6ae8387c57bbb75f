/*
 * Draws a horizontal seek bar whose filled span runs from the position of value zero to the thumb,
 * and turns touch drags into a value between a configurable minimum and maximum. The constructor
 * reads the thumb bitmaps, the range and the colors from XML attributes, and derives the bar's
 * sizes from the thumb bitmap. Touch handling converts the active pointer's x into a fraction of
 * the bar, stored in normalizedValue. onDraw maps that fraction back to pixels, and listeners
 * receive it mapped into the absolute range. startTracking and stopTracking bracket a drag and
 * notify the listener around the progress calls.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filters.photometry.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.BitmapUtils;

/**
 * StartPointSeekBar is a custom UI element similar to the default {@link android.widget.SeekBar}
 * but where the progress is filled from the position of value zero instead of the left.
 */
public class StartPointSeekBar extends View {
    /**
     * Color of the whole bar track, drawn first under the filled span.
     */
    private final int inactiveColor;
    /**
     * Color of the span between the position of value zero and the thumb.
     */
    private final int activeColor;

    // Bitmaps
    private Bitmap thumbImage;
    /**
     * Bitmap drawn while thumbPressed is set; thumbImage is drawn otherwise.
     */
    private Bitmap thumbPressedImage;

    // UI
    private boolean thumbPressed;
    /**
     * True between startTracking and stopTracking; decides whether a move updates the value
     * directly or must first pass the touch slop.
     */
    private boolean tracking;
    private boolean notifyOnMove = true;
    /**
     * Thumb position as a fraction of the bar: 0 at the left end (absoluteMinValue), 1 at the
     * right end (absoluteMaxValue).
     */
    private double normalizedValue = 0;
    /**
     * X of the active pointer when it went down; later moves are compared with it to detect
     * passing the touch slop.
     */
    private float lastTouchX;
    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final float barHeight;
    /**
     * Inset at each end of the bar, equal to half the thumb width, so a thumb centered on either
     * end stays inside the view.
     */
    private final float padding;
    /**
     * Minimum horizontal movement in pixels, from the system view configuration, before a move
     * starts tracking.
     */
    private int touchSlop;
    /**
     * Id of the pointer whose x drives the value; other pointers are ignored until this one lifts.
     */
    private int activePointerId = 255;
    private SeekBarChangeListener listener;
    private double absoluteMinValue;
    private double absoluteMaxValue;
    /**
     * Shared by all instances; each draw sets its color before using it.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿

    /**
     * Callbacks fired from touch handling; progress values arrive already mapped into the absolute
     * min..max range.
     */
    public interface SeekBarChangeListener {
        /**
         * 进度改变
         */
        void onProgressChanged(StartPointSeekBar startPointSeekBar, double value);

        /**
         * 开始滑动
         */
        void onStartTrackingTouch(StartPointSeekBar startPointSeekBar);

        /**
         * 结束滑动
         */
        void onStopTrackingTouch(StartPointSeekBar startPointSeekBar);
    }

    public StartPointSeekBar(final Context context) {
        this(context, null);
    }

    public StartPointSeekBar(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartPointSeekBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StartPointSeekBar, defStyle, 0);

        // index 4: normal thumb
        Drawable thumbDrawable = a.getDrawable(4);
        // When the attribute is absent, the default thumb drawable is used. A layered drawable is
        // replaced by a plain bitmap resource; otherwise the attribute's resource id is converted
        // to a bitmap.
        if (thumbDrawable == null) thumbDrawable = ContextCompat.getDrawable(context, R.drawable.custom_thumb_bitmap);
        if (thumbDrawable instanceof LayerDrawable) {
            thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.custom_thumb);
        } else {
            thumbImage = BitmapUtils.toBitmap(context, a.getResourceId(4, 0));
        }

        // index 5: pressed thumb
        Drawable thumbPressedDrawable = a.getDrawable(5);
        // Same selection for the pressed thumb, with its own bitmap resource for the layered case.
        if (thumbPressedDrawable == null) thumbPressedDrawable = ContextCompat.getDrawable(context, R.drawable.custom_thumb_bitmap);
        if (thumbPressedDrawable instanceof LayerDrawable) {
            thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.custom_thumb_pressed);
        } else {
            thumbPressedImage = BitmapUtils.toBitmap(context, a.getResourceId(5, 0));
        }
        // index 3: min value, index 2: max value
        absoluteMinValue = a.getFloat(3, -100.0f);
        // The defaults give a range of -100 to 100, which puts value zero in the middle of the
        // bar.
        absoluteMaxValue = a.getFloat(2, 100.0f);

        // index 0: inactive color, index 1: active color
        inactiveColor = a.getColor(0, ContextCompat.getColor(context, R.color.inactive_seekbar_progress));
        activeColor = a.getColor(1, ContextCompat.getColor(context, R.color.colorAccent));
        // The typed array is recycled once every attribute is read, so no attribute access may
        // follow it.
        a.recycle();

        // Sizes come from the thumb bitmap chosen above. For a 60x60 thumb, the half width and the
        // padding are both 30, and the bar is 0.3 * 30 = 9 pixels tall.
        thumbWidth = thumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbImage.getHeight();
        barHeight = 0.3f * thumbHalfHeight;
        padding = thumbHalfWidth;

        setFocusable(true);
        setFocusableInTouchMode(true);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Stores a fraction and requests a redraw. Only the lower bound is applied here; the only
     * caller passes values from pixelToNormalized, which already clamps to 0..1.
     */
    private void setNormalizedValue(double value) {
        normalizedValue = Math.max(0, value);
        invalidate();
    }

    /**
     * Maps a fraction to an x coordinate between the two paddings; with width 300 and padding 20,
     * 0.5 gives 20 + 0.5 * 260 = 150.
     */
    private float normalizedToPixel(double normalizedValue) {
        return (float) (padding + normalizedValue * (getWidth() - 2 * padding));
    }

    public double getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public double getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = thumbImage.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Bar track centered vertically, barHeight tall, spanning from padding to width minus
        // padding.
        final RectF rect = new RectF(padding,
                0.5f * (getHeight() - barHeight),
                getWidth() - padding,
                0.5f * (getHeight() + barHeight));

        // draw seek bar background
        paint.setColor(inactiveColor);
        canvas.drawRect(rect, paint);

        // The filled span runs between the pixel of value zero and the pixel of the thumb,
        // whichever lies further left. With range -100..100, zero sits at fraction 0.5, so a thumb
        // at 0.25 takes the else branch and fills from the thumb to the middle.
        if (normalizedToPixel(normalizeValue(0)) < normalizedToPixel(normalizedValue)) {
            timber.log.Timber.d("thumb: right");
            rect.left = normalizedToPixel(normalizeValue(0));
            rect.right = normalizedToPixel(normalizedValue);
        } else {
            timber.log.Timber.d("thumb: left");
            rect.right = normalizedToPixel(normalizeValue(0));
            rect.left = normalizedToPixel(normalizedValue);
        }

        paint.setColor(activeColor);
        canvas.drawRect(rect, paint);

        // draw thumb
        drawThumb(normalizedToPixel(normalizedValue), thumbPressed, canvas);
        timber.log.Timber.d("thumb: %s", toAbsoluteValue(normalizedValue));
    }

    /**
     * Maps a fraction back into the range; with -100..100, 0.25 gives -100 + 0.25 * 200 = -50.
     */
    private double toAbsoluteValue(double normalized) {
        return absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Inverse of normalizedToPixel, clamped to 0..1 so touches past either padding pin the thumb
     * to that end. With width 300 and padding 20, x = 85 gives (85 - 20) / 260 = 0.25.
     */
    private double pixelToNormalized(float screenCoord) {
        final float width = getWidth();
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0;
        } else {
            double result = (screenCoord - padding) / (width - 2 * padding);
            return Math.min(1, Math.max(0, result));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled bar consumes no touches, leaving them to its parent views.
        if (!isEnabled()) return false;

        final int pointerIndex;

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);//多点触摸
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);
                // A press only counts when it lands within half a thumb width of the thumb's
                // center. A press elsewhere goes to View's own handling and leaves the value
                // unchanged.
                thumbPressed = isTouchOnThumb(lastTouchX);
                if (!thumbPressed) {
                    return super.onTouchEvent(ev);
                }

                // On a thumb press, tracking starts at once, the value jumps to the touch x, and
                // the parent is told not to take over the drag.
                setPressed(true);
                invalidate();
                startTracking();

                trackTouchEvent(ev);
                attemptClaimDrag();
                break;
            // A newly added finger takes over as the active pointer, and its x becomes the new
            // slop reference.
            case MotionEvent.ACTION_POINTER_DOWN:
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP://多点触摸的手指松开
                onSecondaryPointerUp(ev);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a press on the thumb. Before tracking starts, the active
                // pointer must move more than touchSlop away from lastTouchX.
                if (thumbPressed) {
                    if (tracking) {
                        trackTouchEvent(ev);
                    } else {
                        // Scroll to follow the motion event
                        pointerIndex = ev.findPointerIndex(activePointerId);//判断最后活动的手指是否移动
                        final float x = ev.getX(pointerIndex);

                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startTracking();
                            trackTouchEvent(ev);
                            attemptClaimDrag();
                        }
                    }

                    // Progress is reported on every move while the thumb is pressed, whether or
                    // not the value changed.
                    if (notifyOnMove && listener != null) {
                        listener.onProgressChanged(this, toAbsoluteValue(normalizedValue));
                    }
                }
                break;
            // Release moves the value to the release x, ends with tracking stopped and sends one
            // more progress report.
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    trackTouchEvent(ev);
                    stopTracking();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    startTracking();
                    trackTouchEvent(ev);
                    stopTracking();
                }

                thumbPressed = false;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, toAbsoluteValue(normalizedValue));
                }
                break;
            // Cancel stops tracking without reading a position, so the value stays where the last
            // move left it.
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    stopTracking();
                    setPressed(false);
                }
                thumbPressed = false;
                invalidate();
                break;
        }
        return true;
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // The index of the lifted pointer is packed into the action bits; masking and shifting
        // extract it.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // When the active pointer lifts, control passes to pointer 0, or to pointer 1 when
            // pointer 0 is the one lifting.
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        // Reads the active pointer's x. The result is clamped to the bar and stored, which also
        // triggers a redraw.
        final int index = event.findPointerIndex(activePointerId);
        final float ex = event.getX(index);

        final double progress = pixelToNormalized(ex);

        setNormalizedValue(progress);
    }

    private void attemptClaimDrag() {
        // Stops a scrolling parent from intercepting the remaining events of this drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Sets the absolute min and max value of the range.
     *
     * @param minValue value at the left end of the bar
     * @param maxValue value at the right end of the bar
     */
    public void setAbsoluteMinMaxValue(double minValue, double maxValue) {
        // Only the range changes: normalizedValue is kept, so the thumb stays in place while
        // reported values map into the new range, and no redraw is requested.
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set the progress of StartPointSeekBar.
     *
     * @param progress A value between minValue and maxValue
     */
    public void setProgress(double progress) {
        // The fraction of the range is stored, not the given value, so the fraction is checked.
        double nValue = normalizeValue(progress);
        // With range -100..100, progress 50 gives 0.75 and is stored, while 150 gives 1.25 and
        // throws.
        if (nValue > 1 || nValue < 0)
            throw new IllegalArgumentException("Value should be in the middle of max and min value");

        normalizedValue = nValue;
        invalidate();
    }

    public double normalizeValue(double actual) {
        // A zero-width range maps every value to 0 instead of dividing by zero.
        return (0 == absoluteMaxValue - absoluteMinValue) ? 0 : (actual - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue);
    }

    /**
     * Sets tracking and notifies the listener; called on a thumb press, after the slop is passed,
     * and for a tap-seek on release.
     */
    void startTracking() {
        tracking = true;
        timber.log.Timber.d("onStartTrackingTouch called");
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    /**
     * Clears tracking and notifies the listener; called on release, and on cancel while tracking.
     */
    void stopTracking() {
        tracking = false;
        timber.log.Timber.d("onStopTrackingTouch called");
        if (listener != null) listener.onStopTrackingTouch(this);
    }

    private boolean isTouchOnThumb(float screenCoord) {
        return isTouchNearValue(screenCoord, normalizedValue);
    }

    private boolean isTouchNearValue(float screenCoord, double value) {
        float pixelCoord = normalizedToPixel(value);
        // Half-thumb tolerance: with a 60-pixel thumb centered at 150, touches from 120 to 180 hit
        // it.
        return Math.abs(screenCoord - pixelCoord) <= thumbHalfWidth;
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        // Centers the bitmap horizontally on screenCoord and vertically on the view's middle.
        canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
    }

    /**
     * Overrides the default thumb bitmap
     *
     * @param thumbImage custom bitmap
     */
    public void setThumbImage(Bitmap thumbImage) {
        // Used by drawThumb from the next draw on whenever the thumb is not pressed.
        this.thumbImage = thumbImage;
    }

    /**
     * Overrides the default pressed thumb bitmap
     *
     * @param thumbPressedImage custom bitmap
     */
    public void setThumbPressedImage(Bitmap thumbPressedImage) {
        // Used by drawThumb from the next draw on while the thumb is pressed.
        this.thumbPressedImage = thumbPressedImage;
    }

    public void setThumbImage(int id) {
        Context context = getContext();
        // Puts drawable id into the filter_icon layer of custom_thumb_bg and stores the result as
        // thumbImage. The cast throws ClassCastException if the background is not a
        // LayerDrawable.
        LayerDrawable unselectedFilter = (LayerDrawable) androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.custom_thumb_bg);
        Drawable filterImage = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, id);

        // The icon in the normal thumb is tinted with this color; SRC_ATOP paints only over the
        // icon's own pixels, keeping its shape.
        int selectedColor = ContextCompat.getColor(context, R.color.button_selected);

        if (filterImage != null) {
            filterImage.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP));
        }
        if (unselectedFilter != null) {
            unselectedFilter.setDrawableByLayerId(R.id.filter_icon, filterImage);
        }

        this.thumbImage = BitmapUtils.toBitmap(unselectedFilter);
    }

    public void setThumbPressedImage(int id) {
        Context context = getContext();
        // Same layering without the tint; the result becomes thumbPressedImage.
        LayerDrawable selectedFilter = (LayerDrawable) androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.custom_thumb_bg);
        Drawable filterImage = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, id);

        if (selectedFilter != null) {
            selectedFilter.setDrawableByLayerId(R.id.filter_icon, filterImage);
        }

        this.thumbPressedImage = BitmapUtils.toBitmap(selectedFilter);
    }
}
