/*
 * Small view helpers: a short disable that swallows repeated taps, edits to PercentRelativeLayout
 * percent values, a custom toast placed next to a view, and tinting a label and icon for focus
 * state.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class ViewUtils {
    public static void disableBriefly(View view) {
        view.setEnabled(false);
        // The view is re-enabled 200 ms later, so a second tap within that window is ignored.
        view.postDelayed(() -> view.setEnabled(true), 200L);
    }

    /**
     * Throws ClassCastException if the container's params are not PercentRelativeLayout params.
     */
    public static PercentRelativeLayout.LayoutParams withBottomMarginPercent(float percent, View container) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams)container.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo layout = layoutParams.getPercentLayoutInfo();
        // The percent is scaled to a fraction, so 15 becomes 0.15. The params are changed in place
        // and returned without being set back on the view.
        float finalPercent = 0.01f * percent;
        layout.bottomMarginPercent = finalPercent;
        return layoutParams;
    }

    /**
     * Unlike withBottomMarginPercent, percent is stored as passed, with no 0.01 scaling, and the params
     * are re-applied to the view.
     */
    public static void setHeightPercent(View view, float percent) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams)view.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo layout = layoutParams.getPercentLayoutInfo();
        layout.heightPercent = percent;
        view.setLayoutParams(layoutParams);
    }

    public static void showCustomToast(View view, String text, Context context) {
        int[] locationXY = new int[2];
        Rect rect = new Rect();
        view.getLocationOnScreen(locationXY);
        view.getWindowVisibleDisplayFrame(rect);

        int width = view.getWidth();
        int height = view.getHeight();
        // Screen coordinates of the view's center.
        int topOffset = locationXY[1] + height / 2;
        int horizontalOffset = locationXY[0] + width / 2;

        boolean isRightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);
        Logger.verbose("isRightToLeft %s", isRightToLeft);

        // For left-to-right layouts the x offset becomes the distance from the right screen edge,
        // to match END gravity: a center at x 200 on a screen 1080 wide gives 880.
        if (! isRightToLeft){
            horizontalOffset = context.getResources().getDisplayMetrics().widthPixels - horizontalOffset;
        }

        // The context must be an Activity, or these casts throw.
        ViewGroup root = ((Activity) context).findViewById(R.id.custom_toast_container);

        View custToastContainerLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_toast, root);

        TextView toastTextView = custToastContainerLayout.findViewById(R.id.toast_text);
        toastTextView.setText(text);

        Logger.debug("view long clicked: %s", view.getClass().getSimpleName());

        Drawable bg = ContextCompat.getDrawable(context, R.drawable.bg_hint);
        int defaultColor = ContextCompat.getColor(context, R.color.hint_toast_color);

        if (bg != null) {
            // Toasts that read cancel or back get the button color; all others get the hint color.
            int customToastBgColor = text.equals(context.getString(R.string.cancel)) || text.equals(context.getString(R.string.back)) ? ContextCompat.getColor(context, R.color.button_color) : defaultColor;

            bg.setTint(customToastBgColor);
        }

        toastTextView.setBackground(bg);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(custToastContainerLayout);

        // When the view's center lies within the visible frame's height, the toast goes just below
        // the view, measured from the frame's top. Otherwise it sits at the bottom center, raised
        // by the view's height.
        if (topOffset < rect.height()) {
            toast.setGravity(GravityCompat.END | Gravity.TOP, horizontalOffset, height + locationXY[1] - rect.top);
        } else {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        toast.show();
        ActivityUtils.onHintShown(context, view);
    }

    public static void updateButtonColor(Context context, TextView textView, ImageView imageView, boolean focused) {
        // Any exception is logged and swallowed, so if setting the text color fails, the icon may
        // already be tinted.
        try {
            int selectedColor = ContextCompat.getColor(context, R.color.button_selected);
            int deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);
            int colorResource = focused ? selectedColor : deselectedColor;
            DrawableUtils.setTintColor(imageView, colorResource);
            textView.setTextColor(colorResource);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
