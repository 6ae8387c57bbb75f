package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.widget.ImageView;

public interface StickerClickListener {
  /**
   * Receives the pack name together with an ImageView supplied by the caller.
   */
  void onStickerClick(String packName, ImageView imageView);
}
