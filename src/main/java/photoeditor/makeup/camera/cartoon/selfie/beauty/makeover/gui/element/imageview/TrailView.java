/*
 * Image view that strokes one translucent white line along its public path over whatever image it
 * shows. The path and trailWidth are read on every draw, so changes appear after the next redraw,
 * and the view never consumes touches.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TrailView extends AppCompatImageView {
    /**
     * Drawn as it stands; nothing in this class adds points to it, so it draws nothing unless
     * filled from outside.
     */
    public Path path = new Path();
    public Paint paint = new Paint();

    /**
     * Stroke width in pixels, applied to the paint in onDraw.
     */
    public int trailWidth = 20;

    public TrailView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(trailWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

    }

    public TrailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getTrailWidth() {
        return trailWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so this overlay never takes a gesture
        // from the views below it.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mClearPain = new Paint();
        mClearPain.setStyle(Paint.Style.FILL);
        mClearPain.setColor(Color.TRANSPARENT);
        canvas.drawPaint(mClearPain);
        // The paint is configured again before each stroke, so views made by the two constructors
        // that skip this setup draw the same line, at alpha 100 of 255, and a new trailWidth takes
        // effect.
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(trailWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        canvas.drawPath(path, paint);
    }

    public void setTrailWidth(int trailWidth) {
        this.trailWidth = trailWidth;
    }
}
