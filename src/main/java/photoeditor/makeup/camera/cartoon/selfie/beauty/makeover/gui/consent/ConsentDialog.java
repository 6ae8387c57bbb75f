/*
 * Dialog fragment with three buttons, each routed through choose, which dismisses first and then
 * runs that button's callback if one is set. The callbacks are plain fields set before show and
 * are not kept in arguments or saved state. A fragment the system recreates therefore comes back
 * with no callbacks and with the pay button hidden.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

/**
 * Asks whether usage sessions may be recorded. Yes and No run their callback; the premium button
 * shows only when a pay callback is set. Every choice closes the dialog first.
 */
public class ConsentDialog extends DialogFragment {

    private Runnable okCallback;
    private Runnable noCallback;
    private Runnable payCallback;

    public static ConsentDialog newInstance() {
        return new ConsentDialog();
    }

    public void setOkCallback(Runnable okCallback) {
        this.okCallback = okCallback;
    }

    public void setNoCallback(Runnable noCallback) {
        this.noCallback = noCallback;
    }

    public void setPayCallback(Runnable payCallback) {
        this.payCallback = payCallback;
    }

    public void show(FragmentActivity activity) {
        // The class name serves as the fragment tag.
        show(activity.getSupportFragmentManager(), ConsentDialog.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_consent, container, false);
        view.findViewById(R.id.consent_yes).setOnClickListener(v -> choose(okCallback));
        view.findViewById(R.id.consent_no).setOnClickListener(v -> choose(noCallback));
        View payButton = view.findViewById(R.id.consent_pay);
        // The pay button's visibility is decided when the view is built, so setPayCallback must be
        // called before show for the button to appear.
        payButton.setVisibility(payCallback == null ? View.GONE : View.VISIBLE);
        payButton.setOnClickListener(v -> choose(payCallback));
        return view;
    }

    private void choose(Runnable callback) {
        // The dialog is dismissed before the callback runs, so it closes even if the callback
        // throws.
        dismiss();
        if (callback != null) {
            callback.run();
        }
    }
}
