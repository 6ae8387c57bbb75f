// Stand-in for braunster TutorialView's com.braunster.tutorialview.object.TutorialIntentBuilder (the library is not
// served): the Intent it gives starts the stand-in's TutorialActivity.
package com.braunster.tutorialview.object;

import android.content.Context;
import android.content.Intent;

import com.braunster.tutorialview.TutorialActivity;

import java.util.ArrayList;

public class TutorialIntentBuilder {
    private final Intent intent;

    public TutorialIntentBuilder(Context context) {
        intent = new Intent(context, TutorialActivity.class);
    }

    public TutorialIntentBuilder setTutorial(Tutorial tutorial) {
        ArrayList<Tutorial> list = new ArrayList<>();
        list.add(tutorial);
        return setWalkThroughList(list);
    }

    public TutorialIntentBuilder setWalkThroughList(ArrayList<Tutorial> tutorials) {
        intent.putExtra(TutorialActivity.EXTRA_TUTORIALS, tutorials);
        return this;
    }

    /** Back on the tutorial screen skips the tutorial, as the skip button does. */
    public TutorialIntentBuilder skipTutorialOnBackPressed(boolean skip) {
        intent.putExtra(TutorialActivity.EXTRA_SKIP_ON_BACK, skip);
        return this;
    }

    /** The plain tutorial screen leaves the system bars' colour alone. */
    public TutorialIntentBuilder changeSystemUiColor(boolean change) {
        return this;
    }

    public Intent getIntent() {
        return intent;
    }
}
