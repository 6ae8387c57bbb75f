/*
 * Drives the editor's history bar: undo, redo, restore and change-face buttons, an Apply button
 * and an intensity seek bar, all found under one root view. The constructor binds the views at
 * once, so the root must already hold every id looked up. Clicks and restore touches go to a
 * HistoryListener, and after each click refreshButtons rereads the HistoryManager to enable, dim,
 * show or hide the buttons. Showing or hiding restore also moves the intensity bar's margins, and
 * landmarkMode switches the change-face button between two actions.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.SelfixApp;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.HistoryManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filters.photometry.ui.StartPointSeekBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.HistoryListener;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.ViewUtils;

/**
 * View containing buttons for changing and refreshing the state. Also changes it's layout
 * based on the state.
 */
public class HistoryControls implements View.OnClickListener
{
    private Context context;

    private HistoryManager history;
    private View root;

    private View backwardButton;
    private View forwardButton;
    private View changeFaceButton;
    private View restoreButton;

    // Coordinators
    private View backwardCoord;
    private View forwardCoord;
    private View changeFaceCoord;
    private View restoreCoord;

    public Button applyButton;
    public IndicatorSeekBar intensitySeekBar;
    private RelativeLayout intensityLayout;

    /**
     * May be null. Each handler then returns early, so clicks reach no one and do not refresh the
     * buttons, while restore touches are still consumed.
     */
    private HistoryListener listener;
    private OnSeekChangeListener seekListener;

    /**
     * When true, the change-face button calls onLandmarkAdjust instead, uses the landmark icon and
     * label, keeps its 50dp bottom margin and is not hidden by refreshButtons.
     */
    public boolean landmarkMode = false;

    /**
     * Constructs HistoryControls instance.
     * @param context Context to be used.
     * @param history History to be used.
     * @param root Root view of the controls.
     */
    public HistoryControls(Context context, HistoryListener listener, HistoryManager history, View root, OnSeekChangeListener seekListener) {
        this.context = context;
        this.root = root;
        this.history = history;
        this.listener = listener;
        this.seekListener = seekListener;

        // Binding happens here, so later methods use the view fields without null checks. A
        // missing id would fail here when a listener is attached.
        bindViews();
    }

    /**
     * Binds the button views and sets handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // Buttons
        this.backwardButton = root.findViewById(R.id.history_btn_backward);
        this.forwardButton = root.findViewById(R.id.history_btn_forward);
        this.backwardButton.setOnLongClickListener(view -> {
            ViewUtils.showCustomToast(view, context.getString(R.string.backward), context);
            return true;
        });
        this.forwardButton.setOnLongClickListener(view -> {
            ViewUtils.showCustomToast(view, context.getString(R.string.forward), context);
            return true;
        });
        this.restoreButton = root.findViewById(R.id.history_btn_restore);
        this.changeFaceButton = root.findViewById(R.id.btn_change_face);
        // The label is chosen at long-press time, so it follows landmarkMode even before
        // updateLandmarkButton runs.
        this.changeFaceButton.setOnLongClickListener(view -> {
            ViewUtils.showCustomToast(view,
                    context.getString(landmarkMode ? R.string.landmark_adjustment : R.string.change_face),
                    context);

            return true;
        });

        // Coordinators
        this.backwardCoord = root.findViewById(R.id.coord_backward);
        this.forwardCoord = root.findViewById(R.id.coord_forward);
        this.changeFaceCoord = root.findViewById(R.id.coord_change_face);
        this.restoreCoord = root.findViewById(R.id.coord_restore);

        this.intensitySeekBar = root.findViewById(R.id.sb_intensity);
        StartPointSeekBar startPointSeekBar = root.findViewById(R.id.sb_intensity_start_point);
        intensityLayout = root.findViewById(R.id.rl_intensity_layout);

        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        changeFaceButton.setOnClickListener(this);
        // Restore passes every raw MotionEvent to the listener instead of using onClick, so the
        // listener sees each stage of the gesture. Returning true consumes the gesture even when
        // no listener is set.
        restoreButton.setOnTouchListener((v, event) -> {
            if (listener == null) {
                return true;
            }

            listener.onRestoreTouch(event);
            return true;
        });

        // Apply button
        applyButton = root.findViewById(R.id.btnApply);
        applyButton.setOnClickListener(view -> {
            if (listener == null) {
                return;
            }

            listener.onApply();
        });

        intensitySeekBar.setOnSeekChangeListener(seekListener);
    }

    /**
     * Makes the bar symmetric around zero and resets it there. For example, range 50 gives -50 to
     * 50, with the tick and the start point at the centre value 0.
     */
    public void setRange(int range) {
        intensitySeekBar.setMin(-range);
        intensitySeekBar.setMax(range);
        intensitySeekBar.setTickMarkInCenter(true);
        intensitySeekBar.setStartPointInCenter(true);
        intensitySeekBar.setProgress(0.0f);
    }

    public void refreshButtons() {
        // All changes are posted to the main looper, so this can be called from any thread. They
        // take effect later, and code that reads visibility right after the call still sees the
        // old state.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The forward button refresh
            if (history.canRedo()) {
                forwardButton.setClickable(true);
                forwardButton.setAlpha(1.0f);
            } else {
                forwardButton.setClickable(false);
                // A disabled button stays visible but is dimmed to 70% alpha and ignores clicks.
                forwardButton.setAlpha(0.7f);
            }

            // The backward button refresh
            if (history.canUndo()) {
                backwardButton.setClickable(true);
                backwardButton.setAlpha(1.0f);

                // Restore appears exactly when something can be undone, and its visibility also
                // switches the intensity bar's right margin between 70dp and 20dp.
                showRestore();
            } else {
                backwardButton.setClickable(false);
                backwardButton.setAlpha(0.7f);

                hideRestore();
            }

            // Showing needs both the history and the app-wide flag. If history allows it but the
            // flag is off, the button keeps its current visibility.
            if (history.canChangeFace()) {
                if (SelfixApp.getInstance().isChangeFaceEnabled()) {
                    showChangeFaceButton();
                }
            } else {
                if (!landmarkMode) {
                    hideChangeFace();
                }
            }
        });
    }

    /**
     * The three names the editor uses; each refreshes all the buttons.
     */
    public void refreshUndoButton() {
        refreshButtons();
    }

    public void refreshRedoButton() {
        refreshButtons();
    }

    public void refreshFaceButton() {
        refreshButtons();
    }

    /**
     * Hides what an adjustment showed: the intensity bar and the Apply button.
     */
    public void reset() {
        hideIntensity();
        hideApply();
    }

    public void setLandmarkMode(boolean mode) {
        landmarkMode = mode;

        // The button is shown whenever the mode is set, even to false. With false, the next
        // refreshButtons may hide it again if history cannot change face.
        showChangeFaceButton();
        updateLandmarkButton();
    }

    private void updateLandmarkButton() {
        // The icon and the long-press label follow the mode, and are applied only when the view
        // is a FloatingActionButton.
        if (changeFaceButton instanceof FloatingActionButton) {
            ((FloatingActionButton) changeFaceButton).setImageResource(landmarkMode ? R.drawable.icon_landmark_dots : R.drawable.ic_change_face);
            changeFaceButton.setOnLongClickListener(view -> {
                ViewUtils.showCustomToast(view,
                        context.getString(landmarkMode ? R.string.landmark_adjustment : R.string.change_face),
                        context);

                return true;
            });
        }
    }

    /**
     * Swaps in the translucent oval thumb, then restores the ripple thumb 200 ms later. The
     * no-argument Handler uses the calling thread's looper, so the caller needs a thread that has
     * one.
     */
    public void resetThumbDelayed() {
        if (intensitySeekBar != null) {
            this.intensitySeekBar.setThumbDrawable(ContextCompat.getDrawable(this.context, R.drawable.seekbar_custom_indicator_bg_oval_alpha));
            new Handler().postDelayed(this::applySeekThumb, 200L);
        }
    }

    private void applySeekThumb() {
        if (intensitySeekBar != null) {
            this.intensitySeekBar.setThumbDrawable(ContextCompat.getDrawable(this.context, R.drawable.seekbar_selector_thumb_ripple_drawable));
        }
    }

    /**
     * Replaces the listener given to the constructor and hands the new one to the seek bar at
     * once.
     */
    public void setSeekListener(OnSeekChangeListener listener) {
        this.seekListener = listener;
        intensitySeekBar.setOnSeekChangeListener(this.seekListener);
    }

    public void showChangeFaceButton() {
        changeFaceCoord.setVisibility(View.VISIBLE);

        // The margin is given in dp and converted with the screen density. At density 2.0 the 50dp
        // case becomes 100px, used while undo is possible or landmark mode is on; otherwise the
        // margin is 0.
        float scale = context.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changeFaceCoord.getLayoutParams();
        if (history.canUndo() || landmarkMode) {
            params.bottomMargin = (int) (50 * scale);

            changeFaceCoord.setLayoutParams(params);
        } else {
            params.bottomMargin = (int) (0 * scale);

            changeFaceCoord.setLayoutParams(params);
        }
    }

    public void hideChangeFace() {
        changeFaceCoord.setVisibility(View.GONE);
    }

    public void showRoot() {
        // Posted like refreshButtons, so it is safe off the main thread and applied after the
        // current message.
        new Handler(Looper.getMainLooper()).post(() -> root.setVisibility(View.VISIBLE));
    }

    public void showApply() {
        applyButton.setVisibility(View.VISIBLE);
    }

    public void showIntensity() {
        intensityLayout.setVisibility(View.VISIBLE);
    }

    public void showBackwardForwardCoords() {
        backwardCoord.setVisibility(View.VISIBLE);
        forwardCoord.setVisibility(View.VISIBLE);

        // The intensity bar's left margin becomes 100dp while undo and redo are shown, against
        // 20dp when they are hidden.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        params.leftMargin = (int) context.getResources().getDimension(R.dimen.dimen_100dp);

        intensityLayout.setLayoutParams(params);
    }

    public void showRestore() {
        restoreCoord.setVisibility(View.VISIBLE);

        setRightMargin(R.dimen.dimen_70dp);
    }

    public void hideRoot() {
        new Handler(Looper.getMainLooper()).post(() -> root.setVisibility(View.GONE));
    }

    public void hideBackwardForwardCoords() {
        // INVISIBLE rather than GONE keeps the two buttons' layout slots, so neighbours relative
        // to them do not move.
        backwardCoord.setVisibility(View.INVISIBLE);
        forwardCoord.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        params.leftMargin = (int) context.getResources().getDimension(R.dimen.dimen_20dp);

        intensityLayout.setLayoutParams(params);
    }

    public void hideIntensity() {
        // INVISIBLE keeps the layout's space reserved, unlike hideRestore and hideChangeFace,
        // which use GONE.
        intensityLayout.setVisibility(View.INVISIBLE);
    }

    public void hideRestore() {
        restoreCoord.setVisibility(View.GONE);

        setRightMargin(R.dimen.dimen_20dp);
    }

    /**
     * Only the right margin changes. getDimension returns pixels as a float, and the cast drops
     * the fraction.
     */
    private void setRightMargin(int dimenResId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        params.rightMargin = (int) context.getResources().getDimension(dimenResId);

        intensityLayout.setLayoutParams(params);
    }

    public void hideApply() {
        applyButton.setVisibility(View.INVISIBLE);
    }

    public View getRedoButton() {
        return this.forwardButton;
    }

    public View getRestoreButton() {
        return this.restoreButton;
    }

    public View getUndoButton() {
        return this.backwardButton;
    }


    /**
     * Only the restore button's alpha changes. Undo and redo alpha stay controlled by
     * refreshButtons.
     */
    public void setControlsAlpha(float alpha) {
        this.restoreButton.setAlpha(alpha);
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }

        // Only the three buttons given this listener reach here. Restore uses its touch listener
        // and Apply its own click lambda.
        switch (view.getId()) {
            case R.id.history_btn_backward:
                listener.onBackward();
                break;
            case R.id.history_btn_forward:
                listener.onForward();
                break;
            case R.id.btn_change_face:
                ViewUtils.disableBriefly(view);

                // landmarkMode, read at click time, decides which listener method gets the
                // change-face click.
                if (landmarkMode) {
                    listener.onLandmarkAdjust();
                } else {
                    listener.onChangeFace();
                }
                break;
        }

        // Refreshing after each dispatch shows what the listener changed in history, such as an
        // undo that makes redo available. Because the refresh is posted, it reads history after
        // the listener returns.
        refreshButtons();
    }
}
