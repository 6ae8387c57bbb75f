/*
 * Controls a panel holding a seek bar for the current image tool and a preview circle drawn on a
 * transparent surface. setImageTool wires it up: it finds the seek bar in the container and sets
 * its start progress. It routes moves, touch starts and touch stops to the tool's ToolListener and
 * derives the preview radius from the tool's zoom. Each finished drag, and setZoom when asked,
 * wipes the preview 150 ms later.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.HashMap;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.animation.ViewAnimations;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;

/**
 * Filter tools bar component: a seek bar for the current tool
 * and a preview circle drawn on a transparent canvas.
 */
public class FilterToolsBar {
    private ViewGroup container;
    private IndicatorSeekBar seekBar;
    /**
     * Both stay -1 until setZoomValue runs.
     */
    private float radius = -1;
    private float scaledRadius = -1;
    private int circleColor;
    public TransparentCanvas transparentCanvas;
    private ToolListener listener;

    public FilterToolsBar(Context ctx, ViewGroup container, TransparentCanvas canvas, HistoryControls history) {
        // Read once here; drawCircle fills every preview with this color.
        circleColor = ContextCompat.getColor(ctx, R.color.filter_tools_circle_fill);

        this.container = container;
        this.transparentCanvas = canvas;

        new HashMap<>();
    }

    /**
     * Size
     */
    public float getRadius() {
        return radius;
    }

    public float getScaledRadius() {
        return scaledRadius;
    }

    public void hide() {
        ViewAnimations.fadeOut(container);
        container.setVisibility(View.GONE);
    }

    public void hideAndClear() {
        hide();
        // Removes the children without requesting a layout pass, after the panel is already
        // hidden.
        container.removeAllViewsInLayout();
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void setListener(ToolListener listener) {
        this.listener = listener;
    }


    /**
     * Zooms
     */
    public void setZoom(float zoom, boolean clearLater) {
        // seekBar is assigned only by setImageTool, which must run first. Zoom maps to progress in
        // hundredths, truncated: 0.457 gives 45. The delayed clear runs on the looper of the
        // calling thread.
        seekBar.setProgress((int) (zoom * 100));
        if (clearLater) {
            Handler handler = new Handler();
            handler.postDelayed(() -> clearCanvas(), 150);
        }
    }

    private void setupSeekBar(int initialProgress, int minValue) {
        // The bar is looked up in the container, so its layout must already be inflated there.
        seekBar = container.findViewById(R.id.indicator_seekbar);
        seekBar.setProgress(initialProgress);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                int progress = seekParams.progress;
                boolean fromUser = seekParams.fromUser;
                Logger.log("seekBar progress_log2: %s", progress);
                // Moves below minValue are logged but not forwarded: with minimum 10, progress 9
                // reaches no listener. The listener is read at event time, so a later setListener
                // takes effect.
                if (progress < minValue) return;
                if (listener != null) listener.onSeekProgress(progress, fromUser);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (listener != null) listener.onSeekFinished();

                Handler handler = new Handler();
                // The preview circle is wiped 150 ms after the stop is reported.
                handler.postDelayed(() -> clearCanvas(), 150);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                if (listener != null) listener.onSeekStarted();
            }
        });
    }

    public void setImageTool(ImageTool tool) {
        // Starts the bar at 30 and forwards only progress of 10 and above.
        setupSeekBar(30, 10);
        setListener(tool.getListener());
        setZoomValue(tool.getZoom());
    }

    /**
     * Clears the transparent canvas
     */
    public void clearCanvas() {
        // lockCanvas returns null while the surface is not ready, and then nothing is cleared.
        Canvas canvas = transparentCanvas.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            transparentCanvas.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws circle in the center of the Canvas
     *
     * @param size - circle radius
     */
    public void drawCircle(int size) {
        Canvas canvas = transparentCanvas.getHolder().lockCanvas();
        if (canvas == null) return;

        Paint paint = new Paint();
        paint.setColor(circleColor);
        // The previous frame is cleared first, so exactly one circle is drawn each time; the paint
        // has no anti-aliasing.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawCircle((float) canvas.getWidth() / 2, (float) canvas.getHeight() / 2, size, paint);

        transparentCanvas.getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Sets size zoom
     *
     * @param zoom current zoom level
     */
    public void setZoomValue(float zoom) {
        // Example: zoom 0.5 gives radius 105 and scaledRadius about 350; zoom 0 gives 70 and about
        // 233.
        radius = (zoom + 1) * 70;
        scaledRadius = radius * 3.3333333f;
    }

    /**
     * Has the single constant SeekBar.
     */
    public enum ControlType {
        SeekBar
    }
}
