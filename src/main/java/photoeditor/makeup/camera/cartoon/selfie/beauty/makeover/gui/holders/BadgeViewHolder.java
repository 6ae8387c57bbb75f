/*
 * Binds a list row's title, icon and badge once in the constructor, keeps the badge invisible, and
 * forwards each row click to a BadgeCallback with the row's layout position and the anchor view
 * given at creation. The holder registers itself as the row's click listener, so the adapter needs
 * no extra wiring.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.BadgeCallback;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.AppPrefs;
import timber.log.Timber;

public class BadgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private BadgeCallback listener;
  /**
   * Hides the inherited itemView field; both refer to the same row view.
   */
  public View itemView;
  public TextView title;
  public ImageView icon;
  public ImageView badge;
  /**
   * Handed back unchanged with every click; the holder itself never reads it.
   */
  private View anchorView;

  public BadgeViewHolder(BadgeCallback listener, View itemView, View anchorView) {
    super(itemView);

    this.listener = listener;
    this.itemView = itemView;
    title = itemView.findViewById(R.id.title);
    icon = itemView.findViewById(R.id.icon);
    badge = itemView.findViewById(R.id.iv_badge);
    this.anchorView = anchorView;
    final Context context = itemView.getContext();
    AppPrefs.isUserPremium(context);
    // The badge is hidden whatever the premium state is.
    badge.setVisibility(View.INVISIBLE);
    this.itemView.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    Timber.d("onFooterItemClicked title %s: view %s",title, v);
    if (listener != null) {
      // The position is read at click time and can be RecyclerView.NO_POSITION while the row is
      // not laid out.
      listener.onItemClick(v, getLayoutPosition(), anchorView);
    }
  }
}
