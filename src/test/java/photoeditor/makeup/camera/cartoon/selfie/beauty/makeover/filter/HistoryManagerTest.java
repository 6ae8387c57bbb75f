/*
 * Exercises HistoryManager's undo and redo. Each add records a step, and undo and redo hand back
 * entries whose sourceBitmap is the first bitmap passed to add. The tests cover walking to both
 * ends, landing next to a step that carries an EditorTool, and the bound on how far undo reaches
 * while the first step stays at the bottom. Small 4×4 solid pictures keep every step distinct by
 * identity.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryManagerTest {

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // Adds a step as the editor does: the edited picture first, then the one to compare with.
    private static Bitmap step(HistoryManager history, int color) {
        Bitmap edited = picture(color);
        // Every other argument is zero, false or null, so the step carries no tool. Only the two
        // bitmaps differ from step to step.
        history.add(edited, picture(Color.BLACK), null, 0, 0, 0, false, null, null);
        return edited;
    }

    @Test
    public void undoGivesTheEditedPictureOfTheStepBeforeAndRedoGoesForwardAgain() {
        HistoryManager history = new HistoryManager();
        Bitmap original = step(history, Color.RED);
        Bitmap first = step(history, Color.GREEN);
        Bitmap second = step(history, Color.BLUE);

        // With three steps the current one is second. Undo returns the step before it (first),
        // then original, and a third undo finds nothing and gives null.
        assertSame(first, history.undo().sourceBitmap);
        assertSame(original, history.undo().sourceBitmap);
        assertNull(history.undo());
        // Redo walks forward again from original and ends at second, after which it too gives
        // null.
        assertSame(first, history.redo().sourceBitmap);
        assertSame(second, history.redo().sourceBitmap);
        assertNull(history.redo());
    }

    @Test
    public void undoOntoAStepWithoutAToolGivesThatStepWhenAToolStepBeforeItGoes() {
        HistoryManager history = new HistoryManager();
        step(history, Color.RED);
        // This is the only step naming a tool, EditorTool.SMOOTH. It sits below the two plain
        // steps the undo works over.
        history.add(picture(Color.GRAY), picture(Color.BLACK), null, 0, 0, 0, false, null, EditorTool.SMOOTH);
        step(history, Color.GREEN);
        Bitmap second = step(history, Color.BLUE);
        step(history, Color.WHITE);

        // Steps are RED, GRAY with SMOOTH, GREEN, BLUE and WHITE. From WHITE, undo must return
        // BLUE, the plain step just before it, even though a tool step lies further down.
        assertSame(second, history.undo().sourceBitmap);
    }

    @Test
    public void theOriginalStaysAtTheBottomOfALongHistory() {
        HistoryManager history = new HistoryManager();
        Bitmap original = step(history, Color.rgb(0, 0, 1));
        // Fifteen steps in all, the original plus i = 2..15, with the blue channel i keeping each
        // picture distinct.
        for (int i = 2; i <= 15; i++) {
            step(history, Color.rgb(0, 0, i));
        }
        HistoryManager.HistoryEntry entry;
        HistoryManager.HistoryEntry bottom = null;
        int undos = 0;
        while ((entry = history.undo()) != null) {
            bottom = entry;
            undos++;
        }
        // Only 10 of 14 possible undos succeed, so the history is bounded. Yet the last entry
        // reached is still the first picture added, so the bound never pushes the original out.
        assertEquals(10, undos);
        assertSame(original, bottom.sourceBitmap);
    }
}
