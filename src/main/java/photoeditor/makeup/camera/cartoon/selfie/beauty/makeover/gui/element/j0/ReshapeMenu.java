/*
 * Fills a row of five prebuilt slots with the sub-modes of one face reshape tool and reports the
 * chosen mode. setup picks a title array, an icon array and the tool's enum values, hides slots
 * whose title is the dummy string and highlights the first real slot. A click highlights its slot
 * at once, then posts an Action to the ActionDispatcher; when it runs, applySubTool maps the slot
 * to an enum value by its offset from the first real slot and calls the listener overload for the
 * tool. Tools outside the five handled cases leave the slots untouched.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.log.Logger;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyebrowTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.LipsTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.NoseTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.SlimTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.util.DrawableUtils;

public class ReshapeMenu {
    private View rootView;
    private EditorTool tool;
    private ActionDispatcher dispatcher;
    private Context context;

    /**
     * Enum values of the active tool's sub-mode type in declaration order; element k belongs to
     * the k-th slot counted from firstRealItemIndex.
     */
    private List<Enum> modes;

    private SubToolListener listener;

    /**
     * Stays 0 when every title is a dummy or there are no titles.
     */
    private int firstRealItemIndex = 0;

    /**
     * One entry per slot set up, dummies included, so list indexes equal slot indexes.
     */
    private ArrayList<ImageView> icons;
    private ArrayList<TextView> titles;

    private int clickedColor;
    private int unclickedColor;

    public ReshapeMenu(Context context, View rootView, EditorTool tool, ActionDispatcher dispatcher, SubToolListener
            listener) {

        // With a null tool nothing is set up and the lists stay null, so no slot gets a listener.
        if (tool == null) {
            return;
        }

        icons = new ArrayList<>();
        titles = new ArrayList<>();
        modes = new ArrayList<>();

        this.context = context;
        this.rootView = rootView;
        this.tool = tool;
        this.dispatcher = dispatcher;
        this.listener = listener;

        setup();
    }

    private void setup() {
        clickedColor = ContextCompat.getColor(context, R.color.magicClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.magicUnclickedButton);

        int iconArrId = 0;
        int titleArrId = 0;

        int[] ids = new int[]{
                R.id.special_reshape_item0,
                R.id.special_reshape_item1,
                R.id.special_reshape_item2,
                R.id.special_reshape_item3,
                R.id.special_reshape_item4
        };

        switch (tool) {
            case EYE: {
                iconArrId = R.array.special_reshape_eye_icons;
                titleArrId = R.array.special_reshape_eye;

                modes = Arrays.asList(EyeTool.EyeMode.values());

                break;
            }

            case NOSE: {
                iconArrId = R.array.special_reshape_nose_icons;
                titleArrId = R.array.special_reshape_nose;

                modes = Arrays.asList(NoseTool.NoseMode.values());

                break;
            }

            case LIPS: {
                iconArrId = R.array.special_reshape_lips_icons;
                titleArrId = R.array.special_reshape_lips;

                modes = Arrays.asList(LipsTool.LipsMode.values());
                break;
            }

            case SLIM: {
                iconArrId = R.array.special_reshape_chin_jaw_icons;
                titleArrId = R.array.special_reshape_chin_jaw;

                modes = Arrays.asList(SlimTool.SlimTarget.values());
                break;
            }

            case EYEBROW_RESHAPE: {
                iconArrId = R.array.special_reshape_eyebrow_icons;
                titleArrId = R.array.special_reshape_eyebrow;

                modes = Arrays.asList(EyebrowTool.EyebrowMode.values());
                break;
            }

            // Other tools get an empty mode list and return before any view or resource is
            // touched.
            default: {
                modes = new ArrayList<>();
                return;
            }
        }

        TypedArray iconIds = context.getResources().obtainTypedArray(iconArrId);
        String[] titleIds = context.getResources().getStringArray(titleArrId);
        boolean firstRealItemChecked = false;

        Logger.log("selectedTool %s, titles %s", tool, Arrays.toString(titleIds));

        // Titles beyond five are ignored; with fewer titles the trailing slots are left as the
        // layout made them.
        int itemCount = Math.min(ids.length, titleIds.length);

        for (int i = 0; i < itemCount; i++) {
            RelativeLayout rl = rootView.findViewById(ids[i]);

            // Slim gives slot 0 weight 1.5 and slot 4 weight 0.5 against 1 for the rest, so of a
            // total of 5 the first slot takes 30% of the row and the last 10%.
            if (tool == EditorTool.SLIM) {
                if (i == 0 || i == 4) {
                    setWeight(rl, i == 0 ? 1.5f : 0.5f);
                } else {
                    setWeight(rl, 1);
                }
            } else {
                setWeight(rl, 1);
            }

            final ImageView iconView = rl.findViewById(R.id.icon);
            final TextView titleView = rl.findViewById(R.id.title);

            icons.add(iconView);
            titles.add(titleView);

            final int index = i;

            String title = titleIds[index];

            // Dummy slots stay invisible but keep their space and get no click listener, so they
            // can't be chosen.
            if (title.equalsIgnoreCase(context.getString(R.string.dummy))) {
                rl.setVisibility(View.INVISIBLE);
            } else {

                // get first real item (not dummy)
                if (!firstRealItemChecked) {
                    firstRealItemIndex = index;
                    Logger.log("firstRealItemIndex in %s is %s", tool, firstRealItemIndex);
                    firstRealItemChecked = true;
                }

                rl.setVisibility(View.VISIBLE);
                // Icons are taken at the same index as titles, so both arrays must line up slot
                // for slot.
                iconView.setImageDrawable(iconIds.getDrawable(index));
                titleView.setText(title);

                // The highlight changes at once while the mode change is only posted; an exception
                // from either is logged, not thrown.
                rl.setOnClickListener(v -> {
                    try {
                        highlightItem(index, itemCount);

                        dispatchSubTool(tool, index);
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                });
            }
        }
        // set active for first real item
        highlightItem(firstRealItemIndex, itemCount);

        // Recycled last; the click handlers capture only indexes, not this array.
        iconIds.recycle();
    }

    private void dispatchSubTool(EditorTool globalTool, int index) {
        if (dispatcher != null) {
            // Without a dispatcher a click still moves the highlight, but no mode reaches the
            // listener.
            dispatcher.post(() -> applySubTool(globalTool, index));
        }
    }

    private void applySubTool(EditorTool globalTool, int index) {
        Logger.log("setSubTool index %s, firstRealItemIndex %s", index, firstRealItemIndex);
        // With titles {dummy, A, B, C, D} the first real slot is 1, so clicking slot 3 picks mode
        // 2; a dummy after the first real slot still uses up a mode index.
        int modeIndex = index - firstRealItemIndex;

        // A missing listener, or a slot past the end of the enum, makes the click do nothing.
        if (listener != null && modeIndex < modes.size()) {
            Enum selectedSubMode = modes.get(modeIndex);
            Logger.logDetail("modes %s, index %s - mode is %s", modes, modeIndex, selectedSubMode);
            // Each cast selects the matching onModeSelected overload and holds because setup
            // filled modes with the enum of the same tool.
            switch (globalTool) {
                case NOSE: {
                    listener.onModeSelected((NoseTool.NoseMode) selectedSubMode);
                    break;
                }

                case LIPS: {
                    listener.onModeSelected((LipsTool.LipsMode) selectedSubMode);
                    break;
                }

                case EYE: {
                    listener.onModeSelected((EyeTool.EyeMode) selectedSubMode);
                    break;
                }

                case SLIM: {
                    listener.onModeSelected((SlimTool.SlimTarget) selectedSubMode);
                    break;
                }

                case EYEBROW_RESHAPE: {
                    listener.onModeSelected((EyebrowTool.EyebrowMode) selectedSubMode);
                    break;
                }
            }
        }
    }


    private void setWeight(RelativeLayout rl, float weight) {
        // Width 0 with a weight lets the parent LinearLayout share its width by weight; the slot's
        // earlier layout params are replaced, not merged.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                weight);

        rl.setLayoutParams(layoutParams);
    }

    private void highlightItem(int index, int total) {
        // Colours every slot below total, dummies included, with the chosen one in the clicked
        // colour; total must not exceed the number of slots set up.
        for (int i = 0; i < total; i++) {
            int color = (i == index) ? clickedColor : unclickedColor;

            titles.get(i).setTextColor(color);
            DrawableUtils.setTintColor(icons.get(i), color);
        }
    }

    public interface SubToolListener {
        void onModeSelected(SlimTool.SlimTarget mode);

        void onModeSelected(EyeTool.EyeMode mode);

        void onModeSelected(EyebrowTool.EyebrowMode mode);

        void onModeSelected(LipsTool.LipsMode mode);

        void onModeSelected(NoseTool.NoseMode mode);
    }

    /**
     * Posted to an ActionDispatcher, which decides when and where it runs.
     */
    public interface Action {
        void run();
    }

    public interface ActionDispatcher {
        void post(Action action);
    }
}
