/*
 * Abstract base for image-editing tools that holds the state every tool shares: the active,
 * enabled, initialized and pending flags, zoom and offset, an integer mode, an overlay, a
 * visibility flag and an optional rectangle listener. Subclasses supply loading the source,
 * applying the tool to a whole bitmap or to a rectangle, exporting a region, the bounds and
 * updating from a bitmap. The defaults here make a tool non-interactive, with no touch listener,
 * no overlay drawing and nothing to recycle.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ToolListener;

public abstract class ImageTool {

    protected boolean active = true;
    protected boolean enabled = false;
    private ToolListener listener;

    protected float zoom;
    protected float offset;

    protected boolean initialized;
    /**
     * Starts true. The matrix-based subclass clears it on the first export call, so its later
     * exports return null.
     */
    protected boolean pending = true;

    protected int mode = 0;

    public EditorTool overlay;

    public boolean visible = false;

    public RectListener rectListener;

    protected void setListener(ToolListener listener) {
        this.listener = listener;
    }

    /**
     * The rectangle is passed on only when a listener has been set; if none has, the change is
     * dropped.
     */
    public void notifyRectChanged(Rect rect) {
        if (this.rectListener != null) {
            this.rectListener.onRectChanged(rect);
        }
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public ToolListener getListener() {
        return listener;
    }

    public float getZoom() {
        return zoom;
    }

    public float getOffset() {
        return offset;
    }

    public abstract void prepare();

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInteractive() {
        return false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public abstract void setSource(Bitmap bitmap) throws OutOfMemoryError;

    public abstract void setPreviewMode(boolean previewMode);

    public abstract void setQuality(int quality);

    public abstract Bitmap apply(Bitmap src);

    public abstract Bitmap applyInRect(Bitmap bitmap, Rect rect);

    public abstract Bitmap exportRegion(Rect rect);

    public void drawOverlay(Canvas canvas, Matrix matrix) {}

    public View.OnTouchListener getTouchListener() {
        return null;
    }

    public abstract Rect getBounds();

    public abstract void updateBitmap(Bitmap bitmap);
    public void recycle() {};
}
