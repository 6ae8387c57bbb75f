// Stand-in for braunster TutorialView's com.braunster.tutorialview.object.TutorialBuilder, in the shape of the app's
// fork of it (the library is not served). The tutorial screen is a plain one: it shows the texts, colours and skip
// button; the members that place a highlight around a view (view, radius, margins, offsets, info position,
// animation) and the cancel and next modes are taken and have no effect there.
package com.braunster.tutorialview.object;

import android.view.View;

public class TutorialBuilder {

    public enum InfoPosition {
        LEFT, RIGHT
    }

    private final Tutorial tutorial = new Tutorial();

    public TutorialBuilder setTitle(String title) {
        tutorial.title = title;
        return this;
    }

    public TutorialBuilder setInfoText(String infoText) {
        tutorial.infoText = infoText;
        return this;
    }

    public TutorialBuilder setGotItText(String gotItText) {
        tutorial.gotItText = gotItText;
        return this;
    }

    public TutorialBuilder setSkipText(String skipText) {
        tutorial.skipText = skipText;
        return this;
    }

    public TutorialBuilder setTutorialBackgroundColor(int color) {
        tutorial.backgroundColor = color;
        return this;
    }

    public TutorialBuilder setTutorialTextColor(int color) {
        tutorial.textColor = color;
        return this;
    }

    /** Any mode but 0 shows the skip button. */
    public TutorialBuilder setSkipMode(int mode) {
        tutorial.skippable = mode != 0;
        return this;
    }

    public TutorialBuilder setCancelMode(int mode) {
        return this;
    }

    public TutorialBuilder setNextMode(int mode) {
        return this;
    }

    public TutorialBuilder setViewToSurround(View view, int shape) {
        return this;
    }

    public TutorialBuilder setSurroundRadius(int radius) {
        return this;
    }

    public TutorialBuilder setTutorialInfoTextPosition(InfoPosition position) {
        return this;
    }

    public TutorialBuilder setAnimationDuration(long duration) {
        return this;
    }

    public TutorialBuilder setMarginX(float marginX) {
        return this;
    }

    public TutorialBuilder setMarginY(float marginY) {
        return this;
    }

    public TutorialBuilder setOffsetX(int offsetX) {
        return this;
    }

    public TutorialBuilder setOffsetY(int offsetY) {
        return this;
    }

    public Tutorial build() {
        return tutorial;
    }
}
