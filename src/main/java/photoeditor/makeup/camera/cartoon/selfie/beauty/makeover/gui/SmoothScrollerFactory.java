/*
 * Builds a LinearSmoothScroller tied to a given LinearLayoutManager that takes its scroll
 * direction from that manager and aligns the target item with the start edge. Each call returns a
 * new scroller instance.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SmoothScrollerFactory
{
    // Scroller that snaps the target item to the start on both axes
    public static LinearSmoothScroller createSmoothScroller(final Context context, final LinearLayoutManager layoutManager) {
        return new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(final int n) {
                // The manager's vector gives the direction toward position n. With a null manager
                // the default implementation from the superclass is used instead.
                final LinearLayoutManager manager = layoutManager;
                if (manager != null) {
                    return manager.computeScrollVectorForPosition(n);
                }
                return super.computeScrollVectorForPosition(n);
            }
            
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
            
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }
}
