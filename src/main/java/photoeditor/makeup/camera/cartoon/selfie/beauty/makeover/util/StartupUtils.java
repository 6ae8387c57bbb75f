/*
 * Shows the startup consent dialog and ties its answers to the stored consent, the Appsee
 * preference, and starting or stopping Appsee. For users who have not paid, the dialog also gets a
 * pay option that opens a premium dialog. A separate helper launches a view intent from a
 * fragment.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appsee.Appsee;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.consent.ConsentDialog;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2.PremiumDialog;

public class StartupUtils
{

    public static void openBrowser(Fragment fragment) {
        Intent intentBrowserOpen = new Intent(Intent.ACTION_VIEW);
        intentBrowserOpen.setData(Uri.parse(" "));

        fragment.startActivity(intentBrowserOpen);
    }

    public static void showStartupDialogs(final FragmentActivity activity, boolean instantRun, boolean payed) {
        ConsentDialog consentDialog = ConsentDialog.newInstance();
        // The pref is set before toggleAppsee runs, because its start path starts Appsee only when
        // this stored pref reads true.
        consentDialog.setOkCallback(() -> {
            ActivityUtils.setAccepted(activity, true);
            AppPrefs.setAppseeEnabled(activity, true);
            toggleAppsee(true, activity);
        });
        consentDialog.setNoCallback(() -> {
            ActivityUtils.setAccepted(activity, false);
            AppPrefs.setAppseeEnabled(activity, false);
            toggleAppsee(false, activity);
        });

        // Paying users get a null pay callback, so this path never builds the premium dialog for
        // them.
        consentDialog.setPayCallback(payed ? null : () -> new PremiumDialog(
                activity,
                R.layout.screen_purchase_screen_first,
                true
        )
                .show()
        );
        consentDialog.setCancelable(false);
        consentDialog.show(activity);
    }

    private static void toggleAppsee(boolean start, Context context) {
        try {
            // Outside the "prod" flavor string, Appsee is neither started nor stopped.
            if (!"prod".equalsIgnoreCase(context.getString(R.string.beta_flavor))) {
                return;
            }
            // Starting requires the stored pref; stopping always goes through.
            if (AppPrefs.isAppseeEnabled(context) || !start) {
                if (start) {
                    Appsee.start();
                    Logger.verbose("Appsee started");
                } else {
                    Appsee.stop();
                    Logger.verbose("Appsee stopped");
                }
            }
        } catch (Exception e) {
            // Failures in the string lookup or in Appsee calls are logged and not rethrown.
            Logger.error(e);
        }
    }
}
