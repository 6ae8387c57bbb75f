/*
 * Shows a ColorPickerView in a dialog anchored to the bottom of the screen. The constructor gives
 * the dialog window the host Activity's system UI flags, and setupLayout then inflates, sizes and
 * positions the content. colorPicker stays null until setupLayout has run.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class ColorPickerDialog extends Dialog {
    public ColorPickerView colorPicker;
    private View contentView;
    private Context context;

    public ColorPickerDialog(Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // The dialog window copies the Activity's system UI visibility flags. The cast throws
            // ClassCastException if context is not an Activity.
            decorView.setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    public void setupLayout() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_color_picker, null);
        colorPicker = contentView.findViewById(R.id.mcp_color_picker);

        setContentView(contentView);
        // setContentView gives the inflated root its layout params, which are then resized to the
        // full screen width and 35% of its height, for example 700px on a 2000px-tall screen.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.35f);
        contentView.setLayoutParams(layoutParams);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.x = 0; //x左边距
            // With BOTTOM gravity, y shifts the window up from the bottom edge, here by 30% of the
            // screen height, or 600px on that screen.
            wlp.y = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.3f);

            wlp.gravity = Gravity.START | Gravity.BOTTOM;

            window.setAttributes(wlp);
            window.setDimAmount(0.2f);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
