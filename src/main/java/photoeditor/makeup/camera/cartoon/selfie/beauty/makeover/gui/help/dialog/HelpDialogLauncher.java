/*
 * Logs the request and forwards it to HelpDialogFragment.show. The enableDismiss argument is only
 * logged, because true is always passed on, so the help can be closed at once.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.help.dialog;

import android.app.Activity;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;

public class HelpDialogLauncher {

    public static void show(Activity activity, AdjustItem adjustItem, boolean showDelay, boolean enableDismiss) {
        Logger.debug("HelpDialogsFactory filterModel %s", adjustItem);
        Logger.debug("enableDismiss %s", enableDismiss);
        enableDismiss = true;
        HelpDialogFragment.show(activity, adjustItem, showDelay, enableDismiss);
    }

}
