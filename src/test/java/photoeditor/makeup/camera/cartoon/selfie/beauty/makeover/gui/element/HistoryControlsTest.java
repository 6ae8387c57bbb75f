/*
 * Checks HistoryControls against a real HistoryManager: the buttons are enabled or disabled as the
 * history allows, and clicks go out through the HistoryListener. The listener here moves the
 * history itself, so the controls can be seen reacting to its new state. The main looper is idled
 * after each change before the buttons are read. A second test checks the range rule of the
 * StartPointSeekBar in the same layout.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.EditorTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.HistoryManager;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filters.photometry.ui.StartPointSeekBar;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners.HistoryListener;

@RunWith(RobolectricTestRunner.class)
public class HistoryControlsTest {

    private static void step(HistoryManager history) {
        Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // One history entry, with the same 2 x 2 bitmap as both pictures and the SMOOTH tool.
        history.add(picture, picture, null, 0, 0, 0, false, null, EditorTool.SMOOTH);
    }

    /**
     * A disabled button is both unclickable and faded to alpha 0.7; an enabled one is clickable at
     * full alpha.
     */
    private static void assertEnabled(boolean enabled, View button) {
        assertEquals(enabled, button.isClickable());
        assertEquals(enabled ? 1f : 0.7f, button.getAlpha(), 0.001f);
    }

    @Test
    public void undoAndRedoAreEnabledAsTheHistoryAllows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.history_controls, null);
        HistoryManager history = new HistoryManager();
        List<String> calls = new ArrayList<>();
        // Undo and redo move the history as the editor does.
        HistoryControls controls = new HistoryControls(activity, new HistoryListener() {
            @Override public void onBackward() { calls.add("backward"); history.undo(); }
            @Override public void onForward() { calls.add("forward"); history.redo(); }
            @Override public void onChangeFace() { calls.add("face"); }
            @Override public void onRestoreTouch(MotionEvent event) { calls.add("restore"); }
        }, history, root, null);

        // With a single entry there is nothing to undo yet, so both buttons stay off.
        step(history);
        controls.refreshButtons();
        shadowOf(Looper.getMainLooper()).idle();
        assertEnabled(false, controls.getUndoButton());
        assertEnabled(false, controls.getRedoButton());

        step(history);
        // Only the undo button is refreshed here; redo is still off from the earlier full refresh.
        controls.refreshUndoButton();
        shadowOf(Looper.getMainLooper()).idle();
        assertEnabled(true, controls.getUndoButton());
        assertEnabled(false, controls.getRedoButton());
        // Compare shows only while there is something to undo.
        assertEquals(View.VISIBLE, root.findViewById(R.id.coord_restore).getVisibility());

        // The click reaches onBackward, which undoes one step. The controls then update both
        // buttons with no explicit refresh call, turning redo on and hiding the compare view.
        controls.getUndoButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEnabled(false, controls.getUndoButton());
        assertEnabled(true, controls.getRedoButton());
        assertEquals(View.GONE, root.findViewById(R.id.coord_restore).getVisibility());

        controls.getRedoButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEnabled(true, controls.getUndoButton());
        assertEnabled(false, controls.getRedoButton());

        // The face button adjusts the landmarks in landmark mode, which only a tool screen handles.
        controls.setLandmarkMode(true);
        // In landmark mode the click stays inside the controls: onChangeFace is not called and the
        // mode is kept.
        root.findViewById(R.id.btn_change_face).performClick();
        assertTrue(controls.landmarkMode);
        assertEquals(Arrays.asList("backward", "forward"), calls);
        controls.setLandmarkMode(false);
        // Out of landmark mode the click reaches onChangeFace and the mode stays off.
        root.findViewById(R.id.btn_change_face).performClick();
        assertEquals(Arrays.asList("backward", "forward", "face"), calls);
        assertFalse(controls.landmarkMode);
    }

    @Test
    public void theStartPointBarTakesTheValuesOfItsRangeOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.history_controls, null);
        StartPointSeekBar bar = root.findViewById(R.id.sb_intensity_start_point);
        // With a range of 10 to 20, 15 is taken while 25 raises IllegalArgumentException.
        bar.setAbsoluteMinMaxValue(10, 20);
        bar.setProgress(15);
        assertThrows(IllegalArgumentException.class, () -> bar.setProgress(25));
    }
}
