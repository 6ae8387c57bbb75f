/*
 * Forwards a click to the owning StartActivity together with the image view this listener was
 * built for, so one activity method can tell which image was tapped. After that handler returns,
 * it calls ADD_Chalao on the activity's meraAD field.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.view.View;
import android.widget.ImageView;

public final class StartImageClickListener
    implements View.OnClickListener
{
    private final StartActivity activity;
    private final ImageView imageView;

    public StartImageClickListener(StartActivity activity, ImageView imageView)
    {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View v)
    {
        activity.onImageClick(imageView, v);
        activity.meraAD.ADD_Chalao();
    }
}
