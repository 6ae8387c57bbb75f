// Stand-in for braunster TutorialView's tutorial screen (com.braunster.tutorialview; the library is not served): shows
// each tutorial's title and text in turn with its "got it" button, and a skip button where the tutorial allows it.
// Tapping through the last one, or skipping, returns RESULT_OK; skipping also runs SkipTutorialHelper's listener.
package com.braunster.tutorialview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braunster.tutorialview.object.Tutorial;

import java.util.ArrayList;

public class TutorialActivity extends Activity {
    public static final String EXTRA_TUTORIALS = "tutorials";
    public static final String EXTRA_SKIP_ON_BACK = "skip_on_back";

    private ArrayList<Tutorial> tutorials;
    private int index;
    private LinearLayout layout;
    private TextView title;
    private TextView info;
    private Button skip;
    private Button gotIt;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tutorials = (ArrayList<Tutorial>) getIntent().getSerializableExtra(EXTRA_TUTORIALS);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        title = new TextView(this);
        title.setTextSize(22);
        info = new TextView(this);
        gotIt = new Button(this);
        gotIt.setOnClickListener(v -> next());
        skip = new Button(this);
        skip.setOnClickListener(v -> skip());
        layout.addView(title);
        layout.addView(info);
        layout.addView(gotIt);
        layout.addView(skip);
        setContentView(layout);
        show(tutorials.get(0));
    }

    private void show(Tutorial tutorial) {
        layout.setBackgroundColor(tutorial.backgroundColor);
        title.setText(tutorial.title);
        title.setTextColor(tutorial.textColor);
        info.setText(tutorial.infoText);
        info.setTextColor(tutorial.textColor);
        gotIt.setText(tutorial.gotItText);
        skip.setText(tutorial.skipText);
        skip.setVisibility(tutorial.skippable ? View.VISIBLE : View.GONE);
    }

    private void next() {
        if (++index < tutorials.size()) {
            show(tutorials.get(index));
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void skip() {
        SkipTutorialHelper.skip();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_SKIP_ON_BACK, false)) {
            skip();
        } else {
            super.onBackPressed();
        }
    }
}
