/*
 * Builds a FilterToolsBar over a bare activity, with an IndicatorSeekBar inside the container it
 * is handed, and attaches a RecordingTool to check how the bar sizes the brush from the tool's
 * zoom. Values reach the tool only through its slider-listener callbacks. Both a programmatic zoom
 * change and a simulated drag are therefore read back from the tool's event list and brush size.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.R;

@RunWith(RobolectricTestRunner.class)
public class FilterToolsBarTest {

    @Test
    public void theToolGetsItsBrushRadiusAndTheSliderMovesInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        IndicatorSeekBar seekBar = new IndicatorSeekBar(activity, null);
        seekBar.setId(R.id.indicator_seekbar);
        container.addView(seekBar);
        FilterToolsBar bar = new FilterToolsBar(activity, container, new TransparentCanvas(activity), null);
        RecordingTool tool = new RecordingTool(0.5f);
        // onSeekProgress reads the scaled radius through this field, so it is wired before any
        // slider value can reach the tool.
        tool.bar = bar;

        bar.setImageTool(tool);

        // A tool zoom of 0.5 gives a radius of 105 and a slider maximum of 350.
        assertEquals(105f, bar.getRadius(), 0.001f);
        assertEquals(350f, bar.getScaledRadius(), 0.01f);

        bar.setZoom(0.4f, false);
        // A zoom of 0.4 arrives as progress 40, not from the user, and the brush becomes (int)(350
        // / 100 * 40) = 140.
        assertEquals(140, tool.brushSize);

        // The shadow hands back the listener the bar put on the slider, so the drag below goes
        // through the bar's own handling.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 5, true);
        drag.onProgressChanged(seekBar, 60, true);
        drag.onStopTrackingTouch(seekBar);

        // Values under 10 stay with the bar.
        assertEquals(Arrays.asList("progress 40", "started", "progress 60 by user", "finished"), tool.events);
        // Progress 60 gives (int)(350 / 100 * 60) = 210.
        assertEquals(210, tool.brushSize);
    }
}
