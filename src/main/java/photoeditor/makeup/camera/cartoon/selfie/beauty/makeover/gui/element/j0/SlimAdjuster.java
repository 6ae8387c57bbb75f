/*
 * Two-option selector for the slim tool, chin or face width, inside a given layout. init fills
 * both option slots with icon and title, wires their clicks and shows chin as selected without
 * notifying the listener; it must run before any click or highlight, which read the views and
 * colours it stores. Each click recolours both options so only one looks selected, then tells the
 * listener which was chosen.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DrawableUtils;

public class SlimAdjuster {
    private View view;
    private Context context;
    private SlimListener listener;
    private RelativeLayout chinLayout;

    private ImageView chinIcon;

    private TextView chinTitle;
    private RelativeLayout widthLayout;

    private ImageView widthIcon;

    private TextView widthTitle;
    private int selectedColor;
    private int unselectedColor;

    public SlimAdjuster(Context context, LinearLayout view, SlimListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }

    public void init() {
        selectedColor = ContextCompat.getColor(context, R.color.slimClickedButton);
        unselectedColor = ContextCompat.getColor(context, R.color.slimUnclickedButton);

        chinLayout = view.findViewById(R.id.rlFaceChin);
        widthLayout = view.findViewById(R.id.rlFaceWidth);

        chinIcon = chinLayout.findViewById(R.id.icon);
        chinTitle = chinLayout.findViewById(R.id.title);

        chinIcon.setImageResource(R.drawable.icon_face_chin);
        chinTitle.setText(R.string.slim_face_chin);

        widthIcon = widthLayout.findViewById(R.id.icon);
        widthTitle = widthLayout.findViewById(R.id.title);

        widthIcon.setImageResource(R.drawable.icon_face_width);
        widthTitle.setText(R.string.slim_face_width);

        chinLayout.setOnClickListener(v -> onChinClicked());
        widthLayout.setOnClickListener(v -> onWidthClicked());

        highlight(chinTitle, chinIcon, true);
        highlight(widthTitle, widthIcon, false);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the row's space in the layout, unlike GONE.
        view.setVisibility(View.INVISIBLE);
    }

    private void onChinClicked() {
        highlight(chinTitle, chinIcon, true);
        highlight(widthTitle, widthIcon, false);

        if (listener != null) {
            listener.onChinSelected();
        }
    }

    private void onWidthClicked() {
        highlight(chinTitle, chinIcon, false);
        highlight(widthTitle, widthIcon, true);

        if (listener != null) {
            listener.onWidthSelected();
        }
    }

    /**
     * Errors from tinting or colouring are logged rather than thrown, so a click still reaches the
     * listener after a failed recolour.
     */
    public void highlight(TextView title, ImageView icon, boolean active) {
        try {
            int color = active ? selectedColor : unselectedColor;
            DrawableUtils.setTintColor(icon, color);
            title.setTextColor(color);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Called only from clicks, one method per option, never from init.
     */
    public interface SlimListener {
        void onChinSelected();

        void onWidthSelected();
    }
}
