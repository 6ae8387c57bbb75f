package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.control;

import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyeTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.EyebrowTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.LipsTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.NoseTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.effect.face.SlimTool;
import photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element.j0.ReshapeMenu;

/**
 * The sub-mode menu of the reshape tools is ReshapeMenu; this holds the name its listener has on
 * the seek bar side (helper/SeekBarAdapter).
 */
public final class ValueElement {

    private ValueElement() {
    }

    /**
     * ReshapeMenu.SubToolListener under the names SeekBarAdapter implements: each onModeSelected
     * goes to the onValueChanged of the same mode type.
     */
    public interface ValueChangeListener extends ReshapeMenu.SubToolListener {
        void onValueChanged(NoseTool.NoseMode mode);

        void onValueChanged(EyeTool.EyeMode mode);

        void onValueChanged(EyebrowTool.EyebrowMode mode);

        void onValueChanged(LipsTool.LipsMode mode);

        void onValueChanged(SlimTool.SlimTarget target);

        default void onModeSelected(NoseTool.NoseMode mode) {
            onValueChanged(mode);
        }

        default void onModeSelected(EyeTool.EyeMode mode) {
            onValueChanged(mode);
        }

        default void onModeSelected(EyebrowTool.EyebrowMode mode) {
            onValueChanged(mode);
        }

        default void onModeSelected(LipsTool.LipsMode mode) {
            onValueChanged(mode);
        }

        default void onModeSelected(SlimTool.SlimTarget target) {
            onValueChanged(target);
        }
    }
}
