/*
 * Lists crop choices as icon-and-label cells: a cell with a ratio string is a selectable aspect
 * ratio, and a cell without one is a rotate or mirror action. The highlighted ratio is tracked in
 * selectedPosition, starting at 0; binding paints that cell in the accent colour and every other
 * cell in the unselected colours. Clicking a different ratio cell highlights it at once, queues a
 * rebind of the old cell, and passes the matching CropImageView.CropRatio to setCropRatio on the
 * context cast to CropActivity. Action clicks are matched by comparing the cell label with string
 * resources, and they call rotate or flip on that activity.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.activities.CropActivity;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.simplecropview.CropImageView;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.CropSize;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DrawableUtils;

public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.CropViewHolder> {
    private Context context;
    private ArrayList<CropSize> cropSizes;
    /**
     * With 0, the first cell is drawn as selected on its first bind, provided it has a ratio.
     */
    private int selectedPosition = 0;

    class CropViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView icon;
        TextView label;

        CropViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.crop_container);
            icon = view.findViewById(R.id.crop_icon);
            label = view.findViewById(R.id.crop_label);
        }

        void bind(CropSize cropSize) {
            String str = cropSize.getLabel();
            label.setText(str);
            String ratio = cropSize.getRatio();
            // Captured at bind time; the click listener below reuses this value rather than asking
            // again.
            int currentPosition = getAdapterPosition();
            int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);

            Logger.log("currentPosition %s, adapterPosition %s", selectedPosition, currentPosition);
            // A -1 selection leaves the cell's colours as they were.
            if (selectedPosition == -1) {
                Logger.log("none selected in crop sizes");
            } else if (selectedPosition == currentPosition && ratio != null) {
                label.setTextColor(colorAccent);
                Drawable tintedDrawable = DrawableUtils.getTintedDrawable(context, cropSize.getIconResId(), colorAccent);
                icon.setBackground(tintedDrawable);
            } else {
                int color = ContextCompat.getColor(context, R.color.tool_text_color);
                label.setTextColor(color);
                int otherColor = ContextCompat.getColor(context, R.color.unselected_crop);
                Drawable tintedDrawable2 = DrawableUtils.getTintedDrawable(context, cropSize.getIconResId(), otherColor);
                icon.setBackground(tintedDrawable2);
            }

            // A new listener replaces the old one on every bind, so it closes over this bind's
            // label, ratio and position.
            container.setOnClickListener(v -> {
                CropImageView.CropRatio cropRatio;
                // Items without a ratio are rotate and mirror actions
                if (ratio == null) {
                    // Labels are compared with localized strings; an action label that matches
                    // none of the four does nothing.
                    if (str.equals(context.getString(R.string.left))) {
                        Logger.log("RotateLeft");
                        // A failure in rotate is logged and not passed on.
                        try {
                            ((CropActivity) context).rotate(CropActivity.Rotation.LEFT.degrees);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    } else if (str.equals(context.getString(R.string.right))) {
                        Logger.log("RotateRight");
                        try {
                            ((CropActivity) context).rotate(CropActivity.Rotation.RIGHT.degrees);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    } else if (str.equals(context.getString(R.string.mirror_vertically))) {
                        ((CropActivity) context).flip(CropActivity.Flip.VERTICALLY);
                    } else if (str.equals(context.getString(R.string.mirror_horizontally))) {
                        ((CropActivity) context).flip(CropActivity.Flip.HORIZONTALLY);
                    }
                    // Returning here keeps action clicks from moving selectedPosition, so the
                    // current ratio stays highlighted.
                    return;
                }

                // Clicking the ratio that is already selected does nothing, and setCropRatio is
                // not sent again.
                if (selectedPosition != currentPosition) {
                    try {
                        // The new cell is repainted directly instead of waiting for a rebind.
                        label.setTextColor(colorAccent);
                        Drawable tintedDrawable1 = DrawableUtils.getTintedDrawable(context, cropSize.getIconResId(), colorAccent);
                        icon.setBackground(tintedDrawable1);
                        // The old cell is only scheduled here; when it rebinds, selectedPosition
                        // already holds the new position, so it draws as unselected.
                        CropRatioAdapter.this.notifyItemChanged(selectedPosition);
                        selectedPosition = currentPosition;

                        // Ratio strings must match these cases exactly. For example, "16:9" maps
                        // to RATIO_16_9, while "16/9" falls to default. An unknown ratio still
                        // moves selectedPosition and keeps the highlight, but setCropRatio is not
                        // called.
                        switch (ratio) {
                            case "1:1":
                                cropRatio = CropImageView.CropRatio.RATIO_1_1;
                                break;
                            case "2:3":
                                cropRatio = CropImageView.CropRatio.RATIO_2_3;
                                break;
                            case "3:2":
                                cropRatio = CropImageView.CropRatio.RATIO_3_2;
                                break;
                            case "4:3":
                                cropRatio = CropImageView.CropRatio.RATIO_4_3;
                                break;
                            case "16:9":
                                cropRatio = CropImageView.CropRatio.RATIO_16_9;
                                break;
                            case "9:16":
                                cropRatio = CropImageView.CropRatio.RATIO_9_16;
                                break;
                            case "3:4":
                                cropRatio = CropImageView.CropRatio.RATIO_3_4;
                                break;
                            case "4:5":
                                cropRatio = CropImageView.CropRatio.RATIO_4_5;
                                break;
                            case "5:4":
                                cropRatio = CropImageView.CropRatio.RATIO_5_4;
                                break;
                            case "1200:630":
                                cropRatio = CropImageView.CropRatio.RATIO_1200_630;
                                break;
                            case "853:1280":
                                cropRatio = CropImageView.CropRatio.RATIO_853_1280;
                                break;
                            case "1024:512":
                                cropRatio = CropImageView.CropRatio.RATIO_1024_512;
                                break;
                            default:
                                cropRatio = null;
                        }

                        // Null only for ratio strings that reach the default case.
                        if (cropRatio != null) {
                            ((CropActivity) context).setCropRatio(cropRatio, ratio);
                        }
                    } catch (Exception e) {
                        // Any exception in the block, the casts included, is logged and the click
                        // ends.
                        Logger.error(e);
                    }
                }
            });
        }
    }

    public CropRatioAdapter(Context context, ArrayList<CropSize> arrayList) {
        this.context = context;
        this.cropSizes = arrayList;
    }

    @Override
    public void onBindViewHolder(CropViewHolder viewHolder, int i) {
        // Binding is done entirely by the holder, which reads selectedPosition and its own adapter
        // position.
        viewHolder.bind(cropSizes.get(i));
    }

    @Override
    public CropViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the adapter's context rather than the parent's, and not attached to the
        // parent, as RecyclerView expects.
        View view = LayoutInflater.from(context).inflate(R.layout.item_crop_container, viewGroup, false);
        return new CropViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There is no null guard, so the list passed to the constructor must not be null.
        return cropSizes.size();
    }
}
