package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lib.log.Logger;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.items.AdjustItem;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DrawableUtils;

/**
 * The top Touch mode menu, contains buttons for switching and erasing
 * the editor state.
 */
public class EditToolbar {
    /**
     * Each tint trio below highlights exactly one of the erase, tool and transform buttons.
     */
    private View root;
    private Context context;
    private AdjustItem editorState;
    private ToolListener listener;

    private TextView eraseTitle;
    private TextView toolTitle;
    private TextView transformTitle;

    private ImageView eraseIcon;
    private ImageView toolIcon;
    private ImageView transformIcon;

    private int selectedColor;
    private int deselectedColor;

    private RelativeLayout eraseButton;
    private RelativeLayout moveButton;
    private RelativeLayout toolButton;
    private RelativeLayout tutorialButton;

    /**
     * Constructs EditToolbar object.
     * @param context     Application's context.
     * @param root        Toolbar's root view.
     * @param state       Current state of the Editor.
     * @param listener    Receiver of the toolbar events.
     */
    public EditToolbar(Context context, View root, AdjustItem state, ToolListener listener) {
        this.context = context;
        this.root = root;
        this.editorState = state;
        this.listener = listener;
    }

    /**
     * Initializes the view and set's the default visibility based on the tool passed.
     */
    public void initialize() {
        selectedColor = ContextCompat.getColor(context, R.color.button_selected);
        deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);

        int transparent = ContextCompat.getColor(context, R.color.button_deselected);

        eraseButton = root.findViewById(R.id.button_erase);
        moveButton = root.findViewById(R.id.button_move);
        toolButton = root.findViewById(R.id.button_tool);
        tutorialButton = root.findViewById(R.id.button_tutorial);

        setupToolButton();
        // Every tool except BLUR and CROP gets the move button. CROP reuses the same button slot
        // as a rotate button. For BLUR the transform icon and title stay null.
        if (editorState.tool != EditorTool.BLUR &&  editorState.tool != EditorTool.CROP )
        {
            setupMoveButton();
        }
        if (editorState.tool == EditorTool.CROP)
        {
            setupRotateButton();
        }

        // CROP is also listed here, so the rotate button set up above ends up hidden too.
        if (editorState.tool== EditorTool.BLUR || editorState.tool== EditorTool.LIP_COLOR
                ||editorState.tool== EditorTool.EYE_LASH ||editorState.tool== EditorTool.EYE_LINER
                ||editorState.tool== EditorTool.EYE_SHADOW ||editorState.tool== EditorTool.EYE_DOUBLE_LID
                ||editorState.tool== EditorTool.EYE_BAG ||editorState.tool== EditorTool.EYE_BRIGHTEN
                ||editorState.tool== EditorTool.EYE_RED ||editorState.tool== EditorTool.EYE_COLOR
                ||editorState.tool== EditorTool.EYE_BROW || editorState.tool== EditorTool.CROP )//Hide the move button for these tools
        {
            moveButton.setVisibility(View.GONE);
        }

        setupHelpButton();

        // Only these four tools get an erase button. For all other tools the erase icon and title
        // stay null, and tintButton has to cope with that.
        if (editorState.tool== EditorTool.TEETH_WHITENING_MANUAL || editorState.tool== EditorTool.SMOOTH || editorState.tool== EditorTool.DETAILS_FILTER || editorState.tool== EditorTool.FACE_SKIN)
        {
            setupEraseButton();
        }
        else
        {
            eraseButton.setVisibility(View.GONE);
        }

        // reset colors
        tintButton(this.transformTitle, transformIcon, false);
        tintButton(this.toolTitle, this.toolIcon, true);
    }

    /**
     * Handles the touch events for the Erase button. We use touch, because
     * user should hold it; the listener is told when it is pressed and when it is released.
     * @param event touch event.
     */
    private void onEraseTouch(MotionEvent event) {
        // The erase button is highlighted on every touch event, not only on press.
        tintButton(this.transformTitle, transformIcon, false);
        tintButton(this.toolTitle, this.toolIcon, false);
        tintButton(this.eraseTitle, this.eraseIcon, true);

        // Only DOWN, and UP or CANCEL, reach the listener, as pressed true or false. Other actions
        // only re-tint.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.listener != null) {
                this.listener.onErasePressed(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.listener != null) {
                this.listener.onErasePressed(true);
            }
        }
    }

    /**
     * Switches to the move mode.
     */
    private void showMoveMode() {
        tintButton(this.transformTitle, this.transformIcon, true);
        tintButton(this.toolTitle, this.toolIcon, false);
        tintButton(this.eraseTitle, this.eraseIcon, false);

        if (this.listener != null) {
            this.listener.onMoveModeShown();
        }
    }

    // show rotate layout when rotate option selected
    private void showRotateMode() {
        tintButton(this.transformTitle, this.transformIcon, true);
        tintButton(this.toolTitle, this.toolIcon, false);
        tintButton(this.eraseTitle, this.eraseIcon, false);

        if (this.listener != null) {
            this.listener.onMoveModeShown();
        }
    }

    /**
     * Switches to the tool mode.
     */
    private void showToolMode() {
        tintButton(this.transformTitle, this.transformIcon, false);
        tintButton(this.toolTitle, this.toolIcon, true);
        tintButton(this.eraseTitle, this.eraseIcon, false);
        if (this.listener != null) {
            this.listener.onToolModeShown();
        }
    }

    /**
     * Sets the visibility of the Toolbar.
     * @param visible   if true view gets visible, otherwise hidden.
     */
    public void setVisible(boolean visible) {
        // GONE also frees the toolbar's layout space, unlike INVISIBLE.
        if (visible) {
            this.root.setVisibility(View.VISIBLE);
        } else {
            this.root.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the button for the Move mode.
     */
    private void setupMoveButton() {
        // The move and rotate setups fill the same transform fields from the same button.
        // Whichever runs last defines them.
        this.transformIcon = moveButton.findViewById(R.id.icon);
        this.transformTitle = moveButton.findViewById(R.id.title);
        this.transformIcon.setImageResource(R.drawable.icon_move);
        this.transformTitle.setText(R.string.move);

        moveButton.setOnClickListener(view -> showMoveMode());
    }

    // setup rotate layout from move-layout
    private void setupRotateButton() {
        this.transformIcon = moveButton.findViewById(R.id.icon);
        this.transformTitle = moveButton.findViewById(R.id.title);
        this.transformIcon.setImageResource(R.drawable.icon_rotate);
        this.transformTitle.setText(R.string.rotate);

        moveButton.setOnClickListener(view -> showRotateMode());
    }

    /**
     * Sets up the button for the tool layout.
     */
    private void setupToolButton() {
        this.toolIcon = toolButton.findViewById(R.id.icon);
        this.toolTitle = toolButton.findViewById(R.id.title);
        // The icon and title come from the current editor state, so the tool button is labelled
        // with the active tool.
        this.toolIcon.setImageResource(editorState.getIconRes());
        this.toolTitle.setText(editorState.getTitleRes());

        toolButton.setOnClickListener(view -> showToolMode());
    }

    /**
     * Sets up the help button, which requests help for the current tool.
     */
    private void setupHelpButton() {
        ((ImageView) tutorialButton.findViewById(R.id.icon)).setImageResource(R.drawable.icon_help);
        ((TextView) tutorialButton.findViewById(R.id.title)).setText(R.string.help);

        tutorialButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHelpRequested();
            }
        });
    }

    /**
     * Sets up the button for the Erase mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupEraseButton() {
        this.eraseIcon = eraseButton.findViewById(R.id.icon);
        this.eraseIcon.setImageResource(R.drawable.icon_eraser);
        this.eraseTitle = eraseButton.findViewById(R.id.title);
        this.eraseTitle.setText(R.string.erase);

        // A touch listener is used instead of a click listener so that both press and release are
        // seen. Returning true consumes DOWN, which is what lets UP arrive later.
        eraseButton.setOnTouchListener((view, event) -> {
            onEraseTouch(event);
            return true;
        });
    }

    /**
     * Helper method for coloring the icons and titles.
     */
    public void tintButton(TextView title, ImageView icon, boolean selected) {
        // The icon and title may be null for tools whose buttons were never set up. Any failure
        // while tinting is logged here and never passed to the caller.
        try {
            int color = selected ? selectedColor : deselectedColor;
            DrawableUtils.setTintColor(icon, color);

            if (title != null) {
                title.setTextColor(color);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Interface to receive events from the touch mode menu.
     */
    public interface ToolListener {

        /**
         * Fires when the user presses the "Erase" button.
         * @param pressed It's true, when the button is pressed and false, when it's released.
         */
        void onErasePressed(boolean pressed);

        /**
         * Fires when move mode shown.
         */
        void onMoveModeShown();

        /**
         * Fires when a help is requested for the current state.
         */
        void onHelpRequested();

        /**
         * Fires when tool mode shown.
         */
        void onToolModeShown();
    }
}
