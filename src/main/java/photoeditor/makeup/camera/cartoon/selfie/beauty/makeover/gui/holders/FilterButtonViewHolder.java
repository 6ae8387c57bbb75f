/*
 * Holds a texture row's icon, outline icon and texture label and sends each row click to
 * ButtonListener.onTextureClick, which by default calls onFilterButtonClick.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.ButtonListener;

public class FilterButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ButtonListener listener;

    /**
     * Hides ViewHolder's own itemView field; both point at the same row view.
     */
    public View itemView;

    public ImageView icon;
    public ImageView iconOutline;
    public TextView texture;


    public FilterButtonViewHolder(ButtonListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.itemView = itemView;

        icon = itemView.findViewById(R.id.icon);
        iconOutline = itemView.findViewById(R.id.iconOutline);
        texture = itemView.findViewById(R.id.tv_texture);


        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The layout position is read when the click happens, so it follows moves made after
            // binding, and it can be RecyclerView.NO_POSITION.
            listener.onTextureClick(v, getLayoutPosition());
        }
    }
}
