package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

public class FooterToolsHelper {

    /**
     * Keeps no reference to the bar; instances hold no state.
     */
    public FooterToolsHelper(FooterToolsBar footerToolsBar) {
    }
}
