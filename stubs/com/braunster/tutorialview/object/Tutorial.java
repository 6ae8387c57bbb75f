// Stand-in for braunster TutorialView's com.braunster.tutorialview.object.Tutorial (the library is not served): what
// the tutorial screen shows of one step; made by TutorialBuilder.
package com.braunster.tutorialview.object;

import java.io.Serializable;

public class Tutorial implements Serializable {
    public String title;
    public String infoText;
    public String gotItText;
    public String skipText;
    public int backgroundColor;
    public int textColor;
    public boolean skippable;
}
