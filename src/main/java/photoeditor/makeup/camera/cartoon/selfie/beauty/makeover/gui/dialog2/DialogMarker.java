/*
 * Empty interface with no methods, so a type can implement it only as a tag.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.dialog2;

public interface DialogMarker {
}
