// Stand-in for the skip hook of the app's fork of braunster TutorialView (com.braunster.tutorialview; the library is
// not served): the listener runs when the user skips a tutorial.
package com.braunster.tutorialview;

public class SkipTutorialHelper {

    public interface SkipListener {
        void onSkip();
    }

    private static SkipListener listener;

    public static void setListener(SkipListener skipListener) {
        listener = skipListener;
    }

    static void skip() {
        if (listener != null) listener.onSkip();
    }
}
