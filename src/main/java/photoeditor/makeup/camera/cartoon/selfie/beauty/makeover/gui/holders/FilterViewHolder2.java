/*
 * Holds a row's icon and outline icon and sends each row click to ButtonListener.onMagicClick,
 * whose default forwards to onFilterClick.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;

public class FilterViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ButtonListener listener;

    public View itemView;

    public ImageView icon;
    public ImageView iconOutline;


    public FilterViewHolder2(ButtonListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.itemView = itemView;

        icon = itemView.findViewById(R.id.icon);
        iconOutline = itemView.findViewById(R.id.iconOutline);

        // The holder is its own click listener; with a null listener, clicks are silently ignored.
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position comes from the latest layout pass, not from the bind.
            listener.onMagicClick(v, getLayoutPosition());
        }
    }
}
