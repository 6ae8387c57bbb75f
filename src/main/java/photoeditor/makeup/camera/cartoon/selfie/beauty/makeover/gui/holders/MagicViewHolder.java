/*
 * Holds a row's title, icon and dot view and reports each row click to a FilterItemListener
 * together with the row's layout position.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.FilterItemListener;

public class MagicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private FilterItemListener listener;

  public View itemView;

  public TextView title;
  public ImageView icon;
  /**
   * Looked up as a plain View, so without a cast only View methods such as visibility apply.
   */
  public View dot;

  public MagicViewHolder(View itemView, FilterItemListener listener) {
    super(itemView);

    this.itemView = itemView;

    icon = itemView.findViewById(R.id.icon);
    title = itemView.findViewById(R.id.title);
    dot = itemView.findViewById(R.id.vw_dot);

    this.listener = listener;

    this.itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // A null listener is allowed and turns clicks into no-ops.
    if (listener != null) {
      listener.onItemClick(v, getLayoutPosition());
    }
  }
}
