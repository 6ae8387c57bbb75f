/*
 * Callback interface that receives a file path when an error is reported.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.callbacks;

public interface ErrorListener {
    void onError(String filePath);
}
