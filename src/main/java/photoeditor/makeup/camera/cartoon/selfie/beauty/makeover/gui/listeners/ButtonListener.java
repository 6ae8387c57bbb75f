/*
 * Declares three abstract click callbacks plus three default aliases that forward to them, so each
 * holder can call its own method name while implementers override only onLipColorClick,
 * onFilterButtonClick and onFilterClick.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.listeners;

import android.view.View;

public interface ButtonListener {

    void onLipColorClick(View view, int position);

    void onFilterButtonClick(View view, int position);

    void onFilterClick(View view, int position);

    /**
     * LipColorViewHolder's name for onLipColorClick.
     */
    default void onItemClick(View view, int position) {
        onLipColorClick(view, position);
    }

    /**
     * FilterButtonViewHolder's name for onFilterButtonClick.
     */
    default void onTextureClick(View view, int position) {
        onFilterButtonClick(view, position);
    }

    /**
     * FilterViewHolder2's name for onFilterClick.
     */
    default void onMagicClick(View view, int position) {
        onFilterClick(view, position);
    }

}
