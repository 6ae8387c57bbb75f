package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.braunster.tutorialview.g_2;
import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.b_2;
import com.braunster.tutorialview.object.c_2;

import java.util.ArrayList;
import java.util.List;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

/**
 * Turns TutorialItem lists into tutorial steps and starts them as a separate activity.
 */
public class TutorialHelper {
    /**
     * This registers the callback again on every showTutorial call. When it fires, it sets
     * FaceEditState.isVisible to true.
     */
    public static void setupSkipListener() {
        Logger.info("SkipTutorialHelper.setListener - is set");
        g_2.a(() -> {
            FaceEditState.getInstance().isVisible = true;
            Logger.info("SkipTutorialHelper.setListener - in action");
        });
    }

    /**
     * delay is in milliseconds. When it is positive, the launch is posted through new Handler(),
     * which binds to the calling thread's Looper. The caller's thread must therefore have a
     * Looper.
     */
    public static void showTutorial(Activity activity, int requestCode, int delay, List<TutorialItem> data, b_2.a_2 listener) {
        setupSkipListener();

        if (delay > 0) {
            (new Handler()).postDelayed(() -> launchTutorial(activity, requestCode, data, listener), delay);
        } else {
            launchTutorial(activity, requestCode, data, listener);
        }
    }

    private static void launchTutorial(Activity context, int requestCode, List<TutorialItem> data, b_2.a_2 listener) {
        // An empty list starts no activity. The skip listener has already been registered by then.
        if (data.isEmpty()) return;

        Logger.debug("requestCode: %s", requestCode);
        Logger.debug("getLocalClassName activity: %s", context.getLocalClassName());
        c_2 sequence = new c_2(context);

        // A single item counts as not multi and last, so it gets the "got it" label.
        if (data.size() == 1) {
            sequence.a(buildTutorial(context, data.get(0), false, true, listener));
        } else {
            ArrayList<Tutorial> list = new ArrayList<>();

            for (TutorialItem item : data) {
                // The last item is found by identity. If that same instance also appears earlier
                // in the list, those earlier steps get "got it" too.
                list.add(buildTutorial(context, item, true, item == data.get(data.size() - 1), listener));
            }
            sequence.a(list);
        }

        sequence.a(true);
        sequence.b(false);
        Intent intent = sequence.a();

        // -1 means the caller wants no result back.
        if (requestCode != -1) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        // The same animation resource is used for both enter and exit.
        context.overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    private static Tutorial buildTutorial(Context context, TutorialItem tutorial, boolean multi, boolean last, b_2.a_2 listener) {
        b_2 tutorialItem = new b_2();
        tutorialItem.d(tutorial.getTitle());
        tutorialItem.a(tutorial.getView(), tutorial.getShape());
        tutorialItem.b(tutorial.getDescription());
        tutorialItem.a(ContextCompat.getColor(context, R.color.transparent_black_color));
        tutorialItem.f(Color.WHITE);
        tutorialItem.h(tutorial.getRadius());
        tutorialItem.a(listener);
        tutorialItem.a(500L);

        // Margins and offsets are applied only to items with centerHorizontal set.
        if (tutorial.isCenterHorizontal()) {
            tutorialItem.b((float) tutorial.getMarginY());
            tutorialItem.a((float) tutorial.getMarginX());
            tutorialItem.b(tutorial.getOffsetX());
            tutorialItem.c(tutorial.getOffsetY());
        }

        if (tutorial.getSkippable()) {
            tutorialItem.e(3);
        }

        // Steps before the last in a multi-item sequence say "next". The last step, or the only
        // one, says "got it".
        String description = multi && !last ? context.getString(R.string.showcase_next_it_text) : context.getString(R.string.showcase_got_it_text);
        String skipLabel = context.getString(R.string.showcase_skip_text);

        if (tutorial.getCancelable()) {
            tutorialItem.g(2);
        }

        if (tutorial.getShowNext()) {
            tutorialItem.d(2);
        }

        tutorialItem.a(description);
        tutorialItem.c(skipLabel);
        return tutorialItem.a();
    }
}
