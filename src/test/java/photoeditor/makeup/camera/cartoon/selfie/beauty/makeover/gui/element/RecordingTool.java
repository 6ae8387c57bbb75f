/*
 * A fake tool for the gui tests. Tests set bar before any slider value arrives and read events,
 * touches, overlayMatrix and brushSize back afterwards. The image methods do nothing, apply
 * returns its input unchanged, and the region and bounds queries give null.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;

/**
 * A tool as the editor's tools are made: it is its own slider listener and sizes its brush from the
 * bar's scaled radius; it records what reaches it.
 */
public class RecordingTool extends ImageTool implements ToolListener {
    public final List<String> events = new ArrayList<>();
    public final List<PointF> touches = new ArrayList<>();
    public Matrix overlayMatrix;
    /**
     * Must be set before the first onSeekProgress, which reads the scaled radius through it.
     */
    public FilterToolsBar bar;
    public int brushSize;

    public RecordingTool(float zoom) {
        this.zoom = zoom;
        setListener(this);
    }

    @Override public void onSeekProgress(int progress, boolean fromUser) {
        events.add("progress " + progress + (fromUser ? " by user" : ""));
        // The scaled radius is the brush size at progress 100; with 350, progress 40 gives
        // (int)(3.5 * 40) = 140.
        brushSize = (int) (bar.getScaledRadius() / 100f * progress);
    }
    @Override public void onSeekStarted() { events.add("started"); }
    @Override public void onSeekFinished() { events.add("finished"); }

    @Override public View.OnTouchListener getTouchListener() {
        // ArrayList.add always returns true, so this listener consumes every event it is given.
        return (v, event) -> touches.add(new PointF(event.getX(), event.getY()));
    }
    /**
     * Copied so that later changes to the caller's matrix do not alter the recorded one.
     */
    @Override public void drawOverlay(Canvas canvas, Matrix matrix) { overlayMatrix = new Matrix(matrix); }

    @Override public void prepare() { }
    @Override public void setSource(Bitmap bitmap) { }
    @Override public void setPreviewMode(boolean previewMode) { }
    @Override public void setQuality(int quality) { }
    @Override public Bitmap apply(Bitmap src) { return src; }
    @Override public Bitmap applyInRect(Bitmap bitmap, Rect rect) { return bitmap; }
    @Override public Bitmap exportRegion(Rect rect) { return null; }
    @Override public Rect getBounds() { return null; }
    @Override public void updateBitmap(Bitmap bitmap) { }
}
