/*
 * Shows a tutorial overlay from the tutorial-view library for a list of TutorialItem steps.
 * showTutorial first registers a skip listener that sets skipTutorial on the shared FaceEditState,
 * then launches either now or after a delay. launchTutorial turns each item into a Tutorial
 * through buildTutorial and starts the overlay activity, asking for a result when a request code
 * is given.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.braunster.tutorialview.SkipTutorialHelper;
import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;
import java.util.List;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.FaceEditState;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

public class TutorialHelper {
    public static void setupSkipListener() {
        Logger.info("SkipTutorialHelper.setListener - is set");
        SkipTutorialHelper.setListener(() -> {
            FaceEditState.getInstance().skipTutorial = true;
            Logger.info("SkipTutorialHelper.setListener - in action");
        });
    }

    public static void showTutorial(Activity activity, int requestCode, int delay, List<TutorialItem> data, TutorialBuilder.InfoPosition infoPosition) {
        setupSkipListener();

        // A delay of zero or less launches at once on the caller's thread. Otherwise new Handler()
        // binds to the calling thread's Looper, so a delayed call must come from a thread that has
        // one, such as the main thread.
        if (delay > 0) {
            (new Handler()).postDelayed(() -> launchTutorial(activity, requestCode, data, infoPosition), delay);
        } else {
            launchTutorial(activity, requestCode, data, infoPosition);
        }
    }

    private static void launchTutorial(Activity context, int requestCode, List<TutorialItem> data, TutorialBuilder.InfoPosition infoPosition) {
        // An empty list starts nothing, though the skip listener has already been registered.
        if (data.isEmpty()) return;

        Logger.debug("requestCode: %s", requestCode);
        Logger.debug("getLocalClassName activity: %s", context.getLocalClassName());
        TutorialIntentBuilder sequence = new TutorialIntentBuilder(context);

        // One item becomes a single tutorial with the final button label; two or more form a
        // walkthrough.
        if (data.size() == 1) {
            sequence.setTutorial(buildTutorial(context, data.get(0), false, true, infoPosition));
        } else {
            ArrayList<Tutorial> list = new ArrayList<>();

            for (TutorialItem item : data) {
                // The last step is found by identity, so an item listed twice, as in [a, b, a],
                // gets the final label on both of its entries.
                list.add(buildTutorial(context, item, true, item == data.get(data.size() - 1), infoPosition));
            }
            sequence.setWalkThroughList(list);
        }

        sequence.skipTutorialOnBackPressed(true);
        sequence.changeSystemUiColor(false);
        Intent intent = sequence.getIntent();

        // -1 means no result is wanted.
        if (requestCode != -1) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        // Called right after starting the activity, so the dummy animation replaces the default
        // transition for this launch.
        context.overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    private static Tutorial buildTutorial(Context context, TutorialItem tutorial, boolean multi, boolean last, TutorialBuilder.InfoPosition infoPosition) {
        TutorialBuilder builder = new TutorialBuilder();
        builder.setTitle(tutorial.getTitle());
        builder.setViewToSurround(tutorial.getView(), tutorial.getShape());
        builder.setInfoText(tutorial.getDescription());
        builder.setTutorialBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black_color));
        builder.setTutorialTextColor(Color.WHITE);
        builder.setSurroundRadius(tutorial.getRadius());
        builder.setTutorialInfoTextPosition(infoPosition);
        builder.setAnimationDuration(500L);

        // Margins and offsets reach the builder only for items flagged centerHorizontal; other
        // items keep the builder's defaults.
        if (tutorial.isCenterHorizontal()) {
            builder.setMarginY(tutorial.getMarginY());
            builder.setMarginX(tutorial.getMarginX());
            builder.setOffsetX(tutorial.getOffsetX());
            builder.setOffsetY(tutorial.getOffsetY());
        }

        if (tutorial.getSkippable()) {
            builder.setSkipMode(3);
        }

        // Every walkthrough step except the last shows the next label; a single tutorial or the
        // last step shows the got-it label.
        String gotItText = multi && !last ? context.getString(R.string.showcase_next_it_text) : context.getString(R.string.showcase_got_it_text);
        String skipLabel = context.getString(R.string.showcase_skip_text);

        if (tutorial.getCancelable()) {
            builder.setCancelMode(2);
        }

        if (tutorial.getShowNext()) {
            builder.setNextMode(2);
        }

        builder.setGotItText(gotItText);
        builder.setSkipText(skipLabel);
        return builder.build();
    }
}
