/*
 * Delivers the full selection state as one boolean flag per entry.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

public interface FilterSelectionListener {

    void onSelectionChanged(boolean[] selection);

}
