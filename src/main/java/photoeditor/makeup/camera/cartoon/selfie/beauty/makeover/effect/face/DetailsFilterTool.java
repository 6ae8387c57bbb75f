/*
 * Sets up a brush-masked details filter by handing a new DetailsFilter and the DETAILS_FILTER
 * overlay to MaskBrushTool, together with the caller's toolbar, progress label, image view and
 * trail view. All touch and drawing behaviour is inherited.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.DetailsFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MaskBrushTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;

public class DetailsFilterTool extends MaskBrushTool {
    public DetailsFilterTool(Context context, Bitmap source, FilterToolsBar tools, TextView progressLabel, TouchImageView imageView, TrailView trailView) {
        super(context, new DetailsFilter(), EditorTool.DETAILS_FILTER, true, tools, progressLabel, imageView, trailView);
    }
}
