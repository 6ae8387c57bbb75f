package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.view.View;

/**
 * Three holders share this interface, and each one calls only one of its methods.
 */
public interface ButtonListener {

    void onItemClick(View view, int position);

    void onTextureClick(View view, int position);

    void onMagicClick(View view, int position);

}
