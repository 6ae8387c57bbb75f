package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face;

import android.content.Context;
import android.widget.TextView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.MaskBrushTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.SmoothFilter;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.FilterToolsBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TouchImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.imageview.TrailView;

/**
 * <p>
 * SmoothTool class.
 * </p>
 */
public class SmoothTool extends MaskBrushTool
{

    /**
     * <p>Constructor for SmoothTool.</p>
     *
     * @param context      a {@link Context} object.
     * @param slider       a {@link FilterToolsBar} object.
     * @param label        a {@link TextView} object.
     * @param imageView    a {@link TouchImageView} object.
     * @param trailView    a {@link TrailView} object.
     */
    public SmoothTool(Context context,
         FilterToolsBar slider,
            TextView label, TouchImageView imageView, TrailView trailView)
    {
        // All brushing, masking and slider handling comes from MaskBrushTool. This subclass only
        // supplies a SmoothFilter, the SMOOTH tool type and the flag as given.
        super(context, new SmoothFilter(), EditorTool.SMOOTH, true, slider, label, imageView, trailView);
    }
}
