package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

public interface ToolListener {
  /**
   * toolType is a plain int, so callers and implementers must agree on its values.
   */
  void onToolSelected(int toolType, boolean isUIAdjust);
  void onToolShown();
  void onToolHidden();
}
