/*
 * An empty helper class whose only constructor accepts a footer menu argument.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.element;

public class FooterMenuHelper {

    /**
     * Keeps no reference to the bar; instances hold no state.
     */
    public FooterMenuHelper(FooterMenu footerMenu) {
    }
}
