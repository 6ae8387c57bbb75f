/*
 * Holds a lip color row's icon and outline icon and reports each row click through
 * ButtonListener.onItemClick, which by default calls onLipColorClick.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;

public class LipColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ButtonListener listener;

    /**
     * Shadows the inherited itemView field with the same row view.
     */
    public View itemView;

    public ImageView icon;
    public ImageView iconOutline;


    public LipColorViewHolder(ButtonListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.itemView = itemView;

        icon = itemView.findViewById(R.id.icon);
        iconOutline = itemView.findViewById(R.id.iconOutline);

        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Sends the row view and its current layout position, which may be NO_POSITION during
            // a layout change.
            listener.onItemClick(v, getLayoutPosition());
        }
    }
}
