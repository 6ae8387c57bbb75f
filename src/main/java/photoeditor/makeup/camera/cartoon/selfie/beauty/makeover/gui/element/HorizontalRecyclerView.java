/*
 * A RecyclerView that installs a horizontal, non-reversed linear layout manager and reports its
 * own size and top edge through element-named getters.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list laid out left to right. The adapters size their cells from the list's own width and
 * height, so those are read after layout.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout manager named in the XML attributes is already set by the super constructor, so
        // it is kept and not replaced.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Like getWidth, this is 0 until the first layout pass.
     */
    public int getElementWidth() {
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }

    public int getElementTop() {
        return getTop();
    }
}
