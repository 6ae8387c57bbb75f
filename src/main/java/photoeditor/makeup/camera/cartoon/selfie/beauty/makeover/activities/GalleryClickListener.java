/*
 * Passes a click to StartActivity.onImageClick with the ImageView it was built for, then calls
 * ADD_Chalao on the activity's meraAD; StartActivity attaches it to the gallery button, which
 * opens the picker.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities;

import android.view.View;
import android.widget.ImageView;

/**
 * Clic sur une image de StartActivity, suivi d'une publicité
 */
public final class GalleryClickListener implements View.OnClickListener {
  private final StartActivity activity;
  private final ImageView imageView;

  public GalleryClickListener(StartActivity activity, ImageView imageView) {
    this.activity = activity;
    this.imageView = imageView;
  }

  @Override
  public final void onClick(View view) {
    activity.onImageClick( imageView, view);
    activity.meraAD.ADD_Chalao();
  }
}
