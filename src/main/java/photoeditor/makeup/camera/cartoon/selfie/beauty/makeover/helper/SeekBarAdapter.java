/*
 * Links a reshape tool to an indicator seek bar. When a reshape submenu picks a mode, the matching
 * tool is switched to it and the bar moves to that tool's strength. Strength and bar progress
 * convert through the shared scale and offset, so updateProgress and progressToValue reverse each
 * other up to integer truncation.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.helper;

import com.warkiz.widget.IndicatorSeekBar;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.filter.ImageTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyebrowTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.LipsTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.NoseTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.SlimTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.shape.listener.StrengthControl;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0.ReshapeMenu;

public class SeekBarAdapter implements ReshapeMenu.SubToolListener {

    /**
     * Shared by all instances. With scale 100 and offset 0, strength 0.35 shows as progress 35,
     * and progress 35 reads back as 0.35.
     */
    private static float scale = 100f;
    private static float offset = 0;

    private ImageTool element;
    private IndicatorSeekBar seekBar;

    public SeekBarAdapter(ImageTool element, IndicatorSeekBar seekBar) {
        this.element = element;
        this.seekBar = seekBar;
    }

    @Override
    public void onModeSelected(NoseTool.NoseMode noseMode) {
        // A mode for a different tool type than the wrapped one is ignored, leaving both the tool
        // and the bar unchanged.
        if (element instanceof NoseTool) {
            NoseTool element = (NoseTool) this.element;
            element.setNoseMode(noseMode);
            updateProgress(element);
        }
    }

    @Override
    public void onModeSelected(EyeTool.EyeMode eyeMode) {
        if (element instanceof EyeTool) {
            EyeTool element = (EyeTool) this.element;
            element.setMode(eyeMode);
            updateProgress(element);
        }
    }

    @Override
    public void onModeSelected(EyebrowTool.EyebrowMode mode) {
        if (element instanceof EyebrowTool) {
            EyebrowTool element = (EyebrowTool) this.element;
            element.setMode(mode);
            updateProgress(element);
        }
    }

    @Override
    public void onModeSelected(LipsTool.LipsMode mode) {
        if (element instanceof LipsTool) {
            LipsTool element = (LipsTool) this.element;
            element.setLipsMode(mode);
            updateProgress(element);
        }
    }

    @Override
    public void onModeSelected(SlimTool.SlimTarget target) {
        if (element instanceof SlimTool) {
            SlimTool element = (SlimTool) this.element;
            element.setSlimTarget(target);
            updateProgress(element);
        }
    }

    private void updateProgress(StrengthControl element) {
        // The int cast truncates toward zero, so strength 0.357 becomes progress 35 and reads back
        // as 0.35.
        seekBar.setProgress((int) ((element.getStrength() + offset) * scale));
    }

    public static float progressToValue(int progress) {
        // Converts a bar progress back into a tool strength by reversing the mapping in
        // updateProgress.
        return progress / scale - offset;
    }

}
