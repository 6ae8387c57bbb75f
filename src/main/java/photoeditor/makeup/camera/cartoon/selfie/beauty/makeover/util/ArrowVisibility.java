/*
 * Keeps a horizontal list's two scroll arrows in step with whether the list can still scroll.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ArrowVisibility {

    /**
     * Each arrow shows only while the list can still scroll to its side.
     */
    public static void update(RecyclerView recyclerView, ImageView left, ImageView right) {
        // -1 asks about scrolling toward the start and 1 toward the end. INVISIBLE keeps the
        // arrow's space in the layout, unlike GONE.
        left.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        right.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
