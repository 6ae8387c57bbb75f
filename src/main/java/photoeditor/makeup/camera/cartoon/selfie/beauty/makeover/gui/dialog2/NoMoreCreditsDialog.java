/*
 * A dialog built entirely in its constructor: it styles its window, inflates the no-more-credits
 * layout and wires two buttons. Upgrade calls the optional UpgradeListener and then closes, while
 * no-thanks only closes.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class NoMoreCreditsDialog extends Dialog {


  private UpgradeListener listener;

  public NoMoreCreditsDialog(Context context, UpgradeListener listener) {
    super(context);
    this.listener = listener;

    final Window window = getWindow();

    // Without a window the constructor stops here, so no content or click handlers are set.
    if (window == null) {
      return;
    }
    window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    window.setDimAmount(0.3f);

    // This must come before setContentView, because Android throws if a window feature is
    // requested after content is added.
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_no_more_credits);

    window.setWindowAnimations(R.style.BottomDialogAnimation);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    window.getWindowManager()
        .getDefaultDisplay().getMetrics(displayMetrics);
    // The dialog is 80% of the display width, so a 1080 px wide display gives 864 px; the height
    // follows the content.
    int width = (int) (displayMetrics.widthPixels * 0.8f);
    WindowManager.LayoutParams wmlp = window.getAttributes();
    wmlp.width = width;
    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(wmlp);

    final View noThanksView = findViewById(R.id.tv_magic_no_thanks);
    final View upgradeView = findViewById(R.id.dialog_upgrade_action);
    upgradeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener may be null, and the dialog still closes.
        if (NoMoreCreditsDialog.this.listener != null) {
          NoMoreCreditsDialog.this.listener.onUpgrade();
        }
        closeDialog();
      }
    });

    noThanksView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        closeDialog();
      }

    });

  }

  private void closeDialog() {
    dismiss();


  }


  public interface UpgradeListener {
    void onUpgrade();
  }
}
