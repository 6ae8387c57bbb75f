/*
 * Caches a filter row's title text and preview image so an adapter can fill them without repeated
 * lookups; it sets up no click handling of its own.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
  public View itemView;

  public TextView name;
  public ImageView preview;

  public FilterViewHolder(View itemView) {
    super(itemView);

    this.itemView = itemView;

    name = itemView.findViewById(R.id.filter_item_title);
    preview = itemView.findViewById(R.id.imageEffectPreview);
  }
}
