package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

public interface ToolListener {
  /**
   * progress is the seek bar's value; fromUser tells a drag from a change made in code.
   */
  void onSeekProgress(int progress, boolean fromUser);
  void onSeekStarted();
  void onSeekFinished();
}
