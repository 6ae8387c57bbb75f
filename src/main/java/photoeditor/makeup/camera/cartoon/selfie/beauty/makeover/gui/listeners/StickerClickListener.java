package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.widget.ImageView;

public interface StickerClickListener {
  /**
   * Receives the sticker's image together with an ImageView supplied by the caller.
   */
  void onStickerClick(String image, ImageView imageView);
}
