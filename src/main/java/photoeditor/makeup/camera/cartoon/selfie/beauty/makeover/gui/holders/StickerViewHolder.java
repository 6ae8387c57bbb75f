/*
 * Holds a sticker row's container view and image view for an adapter to fill; it registers no
 * click handler, so any click handling lies outside this holder.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.StickerClickListener;
import timber.log.Timber;

public class StickerViewHolder extends RecyclerView.ViewHolder {
  /**
   * The same view as the inherited itemView.
   */
  public View container;

  public ImageView image;

  public StickerViewHolder(View itemView, StickerClickListener stickerClickListener) {
    super(itemView);
    Timber.d("what's the purpose of stickerOnClickListener? %s", stickerClickListener);

    this.container = itemView;
    image = itemView.findViewById(R.id.icon);
  }
}
