/*
 * Callback interface taking an integer load type and a file path, and returning nothing.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.callbacks;

public interface LoadListener {
    void onLoaded(int loadType, String filePath);
}
